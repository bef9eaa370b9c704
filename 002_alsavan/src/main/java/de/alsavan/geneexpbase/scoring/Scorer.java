package de.alsavan.geneexpbase.scoring;

/**
 * A string similarity in [0, 1]; higher values mean more similar strings.
 */
public abstract class Scorer {

	public abstract double getScore(String term1, String term2);
}
