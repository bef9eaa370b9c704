package de.alsavan.geneexpbase.scoring;

import java.util.Map;

/**
 * A string similarity in [0, 1]; higher is more similar.
 */
public abstract class Scorer {
    /**
     * Scorer name to the nanoseconds spent scoring, when timing is on; null means timing is off.
     */
    public static Map<String, Long> SCORING_TIME;

    public abstract double getScore(String term1, String term2);
}
