package de.alsavan.genemapper.filtering.families;

import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

/**
 * Sets the feature FAMILY_SCORE to the best lexical score of the family name hits of the mention
 * ("gm"), 0 if it has none.
 */
public class FamilyGenegroupProbabilityPipe extends Pipe {
    private static final long serialVersionUID = 3410922761570437839L;

    @Override
    public Instance pipe(Instance inst) {
        GeneMention gm = (GeneMention) inst.getProperty("gm");
        double score = gm.getFamilyNames().stream().mapToDouble(SynHit::getLexicalScore).max().orElse(0);
        ((Token) inst.getData()).setFeatureValue("FAMILY_SCORE", score);
        return inst;
    }
}
