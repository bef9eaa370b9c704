package de.alsavan.geneexpbase.scoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ScorersTest {

    @Test
    void identicalStringsGetOneNullGetsZeroAndOnePairEach() {
        for (Scorer scorer : List.of(new JaroWinklerScorer(), new LevenshteinScorer(), new JaccardScorer(), new SmithWatermanScorer(), new TokenJaroSimilarityScorer())) {
            assertEquals(1, scorer.getScore("il 2 receptor", "il 2 receptor"), 1e-9, scorer.getClass().getSimpleName());
            assertEquals(0, scorer.getScore(null, "il 2 receptor"), scorer.getClass().getSimpleName());
        }
        // 3 edits, 7 characters
        assertEquals(4 / 7d, new LevenshteinScorer().getScore("kitten", "sitting"), 1e-9);
        // {il, 2} of {il, 2, receptor, alpha}; the second "2" counts once
        assertEquals(0.5, new JaccardScorer().getScore("il 2 receptor", "il 2 alpha 2"), 1e-9);
        // "rec-ptor": 7 matches and a gap give 6 of the best possible 7
        assertEquals(6 / 7d, new SmithWatermanScorer().getScore("receptor", "recptor"), 1e-9);
        // 4 matching tokens within a window of 1, a and b swapped: (1 + 1 + (4 - 1) / 4) / 3
        assertEquals(11 / 12d, new TokenJaroSimilarityScorer().getScore("a b c d", "b a c d"), 1e-9);
    }
}
