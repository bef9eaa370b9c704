package de.alsavan.geneexpbase.scoring;

import org.apache.commons.lang3.StringUtils;

/**
 * The Levenshtein similarity of two strings: one minus the edit distance divided by the length of
 * the longer string; 1 for identical strings.
 */
public class LevenshteinScorer extends Scorer {

    @SuppressWarnings("deprecation")
    @Override
    protected double score(String term1, String term2) {
        int maxLength = Math.max(term1.length(), term2.length());
        if (maxLength == 0)
            return 1;
        return 1 - (double) StringUtils.getLevenshteinDistance(term1, term2) / maxLength;
    }
}
