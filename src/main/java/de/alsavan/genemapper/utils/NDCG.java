package de.alsavan.genemapper.utils;

import de.alsavan.geneexpbase.candidateretrieval.SynHit;

import java.util.List;

/**
 * The normalized discounted cumulative gain of a candidate ranking with binary gain: a hit
 * marked {@link SynHit#isRelevant() relevant} gains 1, any other hit 0.
 */
public class NDCG {

    /**
     * Divides the DCG of the first k hits by the DCG of the same hits in the best order, i.e. all
     * relevant hits of the whole list first.
     *
     * @return The nDCG@k in [0, 1]; 0 for an empty list or a list without a relevant hit.
     */
    public static double ndcg(List<SynHit> ranking, int k) {
        double dcg = 0;
        int numRelevant = 0;
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).isRelevant()) {
                if (i < k)
                    dcg += discount(i);
                ++numRelevant;
            }
        }
        double idealDcg = 0;
        for (int i = 0; i < Math.min(numRelevant, k); i++)
            idealDcg += discount(i);
        return idealDcg == 0 ? 0 : dcg / idealDcg;
    }

    /**
     * @return The gain factor of the 0-based rank i: 1 / log2(i + 2).
     */
    private static double discount(int i) {
        return Math.log(2) / Math.log(i + 2);
    }
}
