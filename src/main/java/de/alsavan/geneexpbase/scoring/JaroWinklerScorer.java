package de.alsavan.geneexpbase.scoring;

import org.apache.commons.lang3.StringUtils;

/**
 * The Jaro-Winkler similarity of two strings, rounded to two decimals; 1 for identical strings
 * and 0 if one of them is null.
 */
public class JaroWinklerScorer extends Scorer {

    @SuppressWarnings("deprecation")
    @Override
    protected double score(String term1, String term2) {
        return StringUtils.getJaroWinklerDistance(term1, term2);
    }
}
