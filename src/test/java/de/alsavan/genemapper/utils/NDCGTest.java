/*
 * Checks NDCG.ndcg on rankings whose hits differ only in their relevance flag. The expected values
 * match a gain of 1 for each relevant hit, discounted by log2(rank + 1), divided by the same sum
 * for the list's best ordering, both cut at the given depth.
 */
package de.alsavan.genemapper.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alsavan.geneexpbase.candidateretrieval.SynHit;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NDCGTest {

    @Test
    void binaryGainAgainstTheBestOrderOfTheList() {
        assertEquals(1, NDCG.ndcg(ranking(true, false, false), 10), 1e-9);
        // 1 / log2(4)
        assertEquals(0.5, NDCG.ndcg(ranking(false, false, true), 10), 1e-9);
        // With no relevant hit, or no hit at all, the score is 0.
        assertEquals(0, NDCG.ndcg(ranking(false, false), 10));
        assertEquals(0, NDCG.ndcg(List.of(), 10));
        // (1 + 1/log2(4)) / (1 + 1/log2(3)); cut at 2: 1 / (1 + 1/log2(3))
        assertEquals(0.919720789, NDCG.ndcg(ranking(true, false, true), 10), 1e-9);
        // At depth 2 only the first hit counts, giving 1. The ideal ordering puts both relevant
        // hits on top: 1 + 1/log2(3) = 1.6309. So 1 / 1.6309 = 0.6131.
        assertEquals(0.613147193, NDCG.ndcg(ranking(true, false, true), 2), 1e-9);
    }

    /**
     * Builds hits that share a name and score and get ids "0", "1" and so on, so only the
     * relevance flag can change the result.
     */
    private static List<SynHit> ranking(boolean... relevant) {
        List<SynHit> hits = new ArrayList<>();
        for (int i = 0; i < relevant.length; i++) {
            SynHit hit = new SynHit("name", 0.5, String.valueOf(i), null);
            hit.setRelevant(relevant[i]);
            hits.add(hit);
        }
        return hits;
    }
}
