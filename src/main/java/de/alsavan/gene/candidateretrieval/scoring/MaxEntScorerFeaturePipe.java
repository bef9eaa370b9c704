package de.alsavan.gene.candidateretrieval.scoring;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds token comparison features of a gene mention and a candidate synonym to the Token that is
 * the instance data. The mention is the instance property "gm", the candidate the property "sh";
 * the normalized mention text and the synonym are compared by their whitespace separated tokens.
 * Each token of one side missing on the other side is a feature of its own, so that a model can
 * learn which tokens may be left out of a name.
 */
public class MaxEntScorerFeaturePipe extends Pipe {
    private static final String MENTION_ONLY_TOKEN = "TOKEN_MENTION_ONLY=";
    private static final String SYNONYM_ONLY_TOKEN = "TOKEN_SYNONYM_ONLY=";
    private static final String SHARED_TOKEN_FRACTION = "TOKEN_SHARED_FRACTION";
    private static final String FIRST_TOKEN_MATCH = "TOKEN_FIRST_MATCH";
    private static final String LAST_TOKEN_MATCH = "TOKEN_LAST_MATCH";
    private static final long serialVersionUID = 2608541961370851376L;
    /**
     * The nanoseconds spent in {@link #pipe(Instance)}, summed over all instances of this class.
     */
    public static long featureCreationTime;

    public MaxEntScorerFeaturePipe(Alphabet dataAlphabet) {
        super(dataAlphabet, null);
    }

    @Override
    public Instance pipe(Instance inst) {
        long start = System.nanoTime();
        Token token = (Token) inst.getData();
        GeneMention gm = (GeneMention) inst.getProperty("gm");
        SynHit sh = (SynHit) inst.getProperty("sh");
        List<String> mentionTokens = Arrays.asList(StringUtils.split(gm.getNormalizedText()));
        // A hit may have no synonym; it then shares no token with the mention.
        List<String> synonymTokens = sh.getSynonym() != null ? Arrays.asList(StringUtils.split(sh.getSynonym())) : List.of();
        Set<String> mentionTokenSet = new HashSet<>(mentionTokens);
        Set<String> synonymTokenSet = new HashSet<>(synonymTokens);
        int shared = 0;
        for (String mentionToken : mentionTokenSet) {
            if (synonymTokenSet.contains(mentionToken))
                ++shared;
            else
                token.setFeatureValue(MENTION_ONLY_TOKEN + mentionToken, 1);
        }
        for (String synonymToken : synonymTokenSet) {
            if (!mentionTokenSet.contains(synonymToken))
                token.setFeatureValue(SYNONYM_ONLY_TOKEN + synonymToken, 1);
        }
        int maxTokens = Math.max(mentionTokenSet.size(), synonymTokenSet.size());
        token.setFeatureValue(SHARED_TOKEN_FRACTION, maxTokens == 0 ? 0 : (double) shared / maxTokens);
        if (!mentionTokens.isEmpty() && !synonymTokens.isEmpty()) {
            if (mentionTokens.get(0).equals(synonymTokens.get(0)))
                token.setFeatureValue(FIRST_TOKEN_MATCH, 1);
            if (mentionTokens.get(mentionTokens.size() - 1).equals(synonymTokens.get(synonymTokens.size() - 1)))
                token.setFeatureValue(LAST_TOKEN_MATCH, 1);
        }
        featureCreationTime += System.nanoTime() - start;
        return inst;
    }
}
