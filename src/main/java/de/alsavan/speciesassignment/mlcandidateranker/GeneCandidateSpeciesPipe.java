/*
 * Mallet pipe that sets GENE_CANDIDATES_CONTAIN_FOCUS_ID to 1 on a candidate token. It does so
 * only when the gene mention is not rejected and its mapping result holds at least one original
 * candidate for the token's focus tax id.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.MentionMappingResult;

import java.util.Collections;

public class GeneCandidateSpeciesPipe extends Pipe {

	@Override
	public Instance pipe(Instance inst) {
		Token t = (Token) inst.getData();
		GeneMention gm = (GeneMention) t.getProperty("gm");
		MentionMappingResult mmr = gm.getMentionMappingResult();
		// The assertion is checked only when assertions are enabled; otherwise a missing result
		// throws NullPointerException below, for non-rejected mentions.
		assert mmr != null : "The gene mention does not have candidates set.";
		if (!gm.isRejected()) {
			String focusTax = (String) t.getProperty("focusTaxId");
			// A tax id with no entry is treated like an empty list, so the feature is left unset
			// rather than set to 0.
			if (!mmr.tax2originalCandidates.getOrDefault(focusTax, Collections.emptyList()).isEmpty()) {
				t.setFeatureValue("GENE_CANDIDATES_CONTAIN_FOCUS_ID", 1.0);
			}
		}
		return inst;
	}

}
