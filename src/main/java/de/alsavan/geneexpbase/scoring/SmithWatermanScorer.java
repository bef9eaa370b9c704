package de.alsavan.geneexpbase.scoring;

/**
 * The Smith-Waterman local alignment score of two strings, divided by the length of the shorter
 * string, the best score possible. A match of two characters scores 1, a mismatch and a gap -1
 * each. Identical strings and strings of which one contains the other get 1.
 */
public class SmithWatermanScorer extends Scorer {
    private static final int MATCH = 1;
    private static final int MISMATCH = -1;
    private static final int GAP = -1;

    @Override
    protected double score(String term1, String term2) {
        int minLength = Math.min(term1.length(), term2.length());
        if (minLength == 0)
            return term1.equals(term2) ? 1 : 0;
        // Two rows of the alignment matrix: the previous and the current character of term1.
        int[] previous = new int[term2.length() + 1];
        int[] current = new int[term2.length() + 1];
        int best = 0;
        for (int i = 1; i <= term1.length(); i++) {
            for (int j = 1; j <= term2.length(); j++) {
                int diagonal = previous[j - 1] + (term1.charAt(i - 1) == term2.charAt(j - 1) ? MATCH : MISMATCH);
                current[j] = Math.max(0, Math.max(diagonal, Math.max(previous[j], current[j - 1]) + GAP));
                best = Math.max(best, current[j]);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return (double) best / (minLength * MATCH);
    }
}
