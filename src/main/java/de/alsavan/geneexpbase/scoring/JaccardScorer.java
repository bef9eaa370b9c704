package de.alsavan.geneexpbase.scoring;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The Jaccard similarity of the whitespace separated tokens of two strings: the number of shared
 * distinct tokens divided by the number of distinct tokens in either string. Two strings without
 * tokens get 1.
 */
public class JaccardScorer extends Scorer {

    @Override
    protected double score(String term1, String term2) {
        Set<String> tokens1 = new HashSet<>(Arrays.asList(StringUtils.split(term1)));
        Set<String> tokens2 = new HashSet<>(Arrays.asList(StringUtils.split(term2)));
        Set<String> union = new HashSet<>(tokens1);
        union.addAll(tokens2);
        if (union.isEmpty())
            return 1;
        tokens1.retainAll(tokens2);
        return (double) tokens1.size() / union.size();
    }
}
