package de.alsavan.genemapper.disambig;

/**
 * The input of {@link ContextRanker#doContextRanking}; each ranker expects its own kind.
 */
public interface DocumentDisambiguationData {
}
