package de.alsavan.geneexpbase.scoring;

import org.apache.commons.lang3.StringUtils;

/**
 * The Jaro similarity of two strings taken as sequences of whitespace separated tokens: tokens
 * match when they are equal and no further apart than half the longer sequence minus one, and
 * matched tokens in a different order count as transpositions. Identical token sequences get 1,
 * sequences without a matching token 0.
 */
public class TokenJaroSimilarityScorer extends Scorer {

    @Override
    protected double score(String term1, String term2) {
        String[] tokens1 = StringUtils.split(term1);
        String[] tokens2 = StringUtils.split(term2);
        if (tokens1.length == 0 || tokens2.length == 0)
            return tokens1.length == tokens2.length ? 1 : 0;
        int window = Math.max(0, Math.max(tokens1.length, tokens2.length) / 2 - 1);
        boolean[] matched1 = new boolean[tokens1.length];
        boolean[] matched2 = new boolean[tokens2.length];
        int matches = 0;
        for (int i = 0; i < tokens1.length; i++) {
            for (int j = Math.max(0, i - window); j < Math.min(tokens2.length, i + window + 1); j++) {
                if (!matched2[j] && tokens1[i].equals(tokens2[j])) {
                    matched1[i] = true;
                    matched2[j] = true;
                    ++matches;
                    break;
                }
            }
        }
        if (matches == 0)
            return 0;
        // Counts the positions where the matched tokens of both sequences, read in order, differ.
        int outOfOrder = 0;
        int j = 0;
        for (int i = 0; i < tokens1.length; i++) {
            if (!matched1[i])
                continue;
            while (!matched2[j])
                ++j;
            if (!tokens1[i].equals(tokens2[j]))
                ++outOfOrder;
            ++j;
        }
        double m = matches;
        return (m / tokens1.length + m / tokens2.length + (m - outOfOrder / 2d) / m) / 3;
    }
}
