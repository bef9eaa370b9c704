package de.alsavan.geneexpbase.scoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A string similarity in [0, 1]; higher values mean more similar strings, and a null string gets
 * 0.
 */
public abstract class Scorer {
	/**
	 * The nanoseconds spent in {@link #getScore(String, String)}, summed per scorer class name.
	 * Null switches the timing off.
	 */
	public static Map<String, Long> SCORING_TIME = new ConcurrentHashMap<>();

	public double getScore(String term1, String term2) {
		if (term1 == null || term2 == null)
			return 0;
		Map<String, Long> scoringTime = SCORING_TIME;
		if (scoringTime == null)
			return score(term1, term2);
		long start = System.nanoTime();
		double score = score(term1, term2);
		scoringTime.merge(getClass().getSimpleName(), System.nanoTime() - start, Long::sum);
		return score;
	}

	/**
	 * @return The similarity of two non-null strings.
	 */
	protected abstract double score(String term1, String term2);
}
