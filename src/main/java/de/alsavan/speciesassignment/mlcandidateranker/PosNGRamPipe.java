/*
 * Mallet pipe that adds part-of-speech features for the text between a gene mention and mentions
 * of its focus species in the same sentence. If the mention's occurrences for the focus tax
 * include SENTENCE_PRECED, it looks at focus species mentions from sentence start to the gene. For
 * SENTENCE_SUCCED it looks from the gene end to sentence end. For each such species mention it
 * sets binary POS_UNI unigram and POS_BI bigram features from the tags spanning the gap.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;
import de.alsavan.geneexpbase.genemodel.PosTag;
import de.alsavan.geneexpbase.genemodel.SpeciesMention;

import java.util.Collection;
import java.util.NavigableMap;

import org.apache.commons.lang3.Range;

public class PosNGRamPipe extends Pipe {

	public PosNGRamPipe() {

	}

	@Override
	public Instance pipe(Instance inst) {
		Token t = (Token) inst.getData();
		GeneMention gm = (GeneMention) t.getProperty("gm");
		String focusTax = (String) t.getProperty("focusTaxId");
		GeneDocument geneDocument = gm.getGeneDocument();

		// Map keys are unique, so this loop body runs at most once, for the key equal to the focus
		// tax.
		for (String tax : gm.getTaxonomyOccurrences().keySet()) {
			if (!tax.equals(focusTax))
				continue;
			Collection<GeneSpeciesOccurrence> geneSpeciesOccurrences = gm.getTaxonomyOccurrences().get(tax);
			if (geneSpeciesOccurrences.contains(GeneSpeciesOccurrence.SENTENCE_PRECED)) {
				Range<Integer> sentence = geneDocument.getOverlappingSentence(gm);
				NavigableMap<Range<Integer>, SpeciesMention> speciesInSentenceBeforeGm = geneDocument.getSpecies()
						.getAllMentionCandidates()
						.getOverlapping(Range.between(sentence.getMinimum(), gm.getBegin()));
				for (SpeciesMention species : speciesInSentenceBeforeGm.values()) {
					if (!species.getTaxId().equals(focusTax))
						continue;
					// The gap runs from the species mention's maximum offset to the gene's begin.
					// Bigrams pair tags in the order the overlapping tags are returned.
					PosTag[] posTags = geneDocument
							.getOverlappingPosTags(
									Range.between(species.getOffsets().getMaximum(), gm.getBegin()))
							.toArray(new PosTag[0]);
					// Example: tags NN, IN, DT give POS_UNI=NN, POS_UNI=IN and POS_UNI=DT, plus
					// POS_BI=NN-IN and POS_BI=IN-DT. The last tag starts no bigram. Each value is
					// set to 1, so repeats across several species mentions do not add up.
					for (int i = 0; i < posTags.length; i++) {
						PosTag thispos = posTags[i];
						t.setFeatureValue("POS_UNI=" + thispos.getTag(), 1d);
						if (i + 1 < posTags.length) {
							PosTag nextpos = posTags[i + 1];
							t.setFeatureValue("POS_BI=" + thispos.getTag() + "-" + nextpos.getTag(), 1d);
						}
					}
				}
			}
			if (geneSpeciesOccurrences.contains(GeneSpeciesOccurrence.SENTENCE_SUCCED)) {
				Range<Integer> sentence = geneDocument.getOverlappingSentence(gm);
				NavigableMap<Range<Integer>, SpeciesMention> speciesInSentenceAfterGm = geneDocument.getSpecies()
						.getAllMentionCandidates()
						.getOverlapping(Range.between(gm.getEnd(), sentence.getMaximum()));
				for (SpeciesMention species : speciesInSentenceAfterGm.values()) {
					if (!species.getTaxId().equals(focusTax))
						continue;
					// Mirror of the preceding case: the gap runs from the gene's end to the
					// species mention's minimum offset.
					PosTag[] posTags = geneDocument
							.getOverlappingPosTags(
									Range.between(gm.getEnd(), species.getOffsets().getMinimum()))
							.toArray(new PosTag[0]);
					for (int i = 0; i < posTags.length; i++) {
						PosTag thispos = posTags[i];
						t.setFeatureValue("POS_UNI=" + thispos.getTag(), 1d);
						if (i + 1 < posTags.length) {
							PosTag nextpos = posTags[i + 1];
							t.setFeatureValue("POS_BI=" + thispos.getTag() + "-" + nextpos.getTag(), 1d);
						}
					}
				}
			}

		}

		return inst;
	}
}
