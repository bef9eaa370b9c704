package de.alsavan.genemapper.filtering.families;

import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.genemapper.Configuration;

import java.util.List;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

/**
 * Compares the family name hits of the mention ("gm") with the candidate ("sh") and sets one
 * feature per switched on parameter "disambiguation.use_family_match_*_feature":
 * FAMILY_MATCH_EXACT (1 if a family name matches exactly and the candidate does not),
 * FAMILY_MATCH_SCORE (best family name score minus candidate score), FAMILY_MATCH_RANK (number of
 * family names scored above the candidate) and FAMILY_MATCH_FRACTION (that number divided by the
 * number of family names). Mentions without family name hits get none of these features.
 */
public class FamilyMatchPipe extends Pipe {
    private static final long serialVersionUID = -1527336590418770265L;
    private final boolean exact;
    private final boolean score;
    private final boolean rank;
    private final boolean fraction;

    public FamilyMatchPipe(Parameters parameters) {
        exact = parameters.getBoolean(Configuration.dot(Configuration.PREFIX_DISAMBIGUATION, Configuration.PARAM_USE_FAMILY_MATCH_EXACT_FEATURE), false);
        score = parameters.getBoolean(Configuration.dot(Configuration.PREFIX_DISAMBIGUATION, Configuration.PARAM_USE_FAMILY_MATCH_SCORE_FEATURE), false);
        rank = parameters.getBoolean(Configuration.dot(Configuration.PREFIX_DISAMBIGUATION, Configuration.PARAM_USE_FAMILY_MATCH_RANK_FEATURE), false);
        fraction = parameters.getBoolean(Configuration.dot(Configuration.PREFIX_DISAMBIGUATION, Configuration.PARAM_USE_FAMILY_MATCH_FRACTION_FEATURE), false);
    }

    @Override
    public Instance pipe(Instance inst) {
        List<SynHit> familyNames = ((GeneMention) inst.getProperty("gm")).getFamilyNames();
        SynHit candidate = (SynHit) inst.getProperty("sh");
        Token token = (Token) inst.getData();
        if (!familyNames.isEmpty()) {
            long above = familyNames.stream().filter(f -> f.getLexicalScore() > candidate.getLexicalScore()).count();
            if (exact)
                token.setFeatureValue("FAMILY_MATCH_EXACT", familyNames.stream().anyMatch(SynHit::isExactMatch) && !candidate.isExactMatch() ? 1 : 0);
            if (score)
                token.setFeatureValue("FAMILY_MATCH_SCORE", familyNames.stream().mapToDouble(SynHit::getLexicalScore).max().getAsDouble() - candidate.getLexicalScore());
            if (rank)
                token.setFeatureValue("FAMILY_MATCH_RANK", above);
            if (fraction)
                token.setFeatureValue("FAMILY_MATCH_FRACTION", above / (double) familyNames.size());
        }
        return inst;
    }
}
