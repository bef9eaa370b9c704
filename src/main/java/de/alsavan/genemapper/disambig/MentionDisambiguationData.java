package de.alsavan.genemapper.disambig;

/**
 * The input of {@link ContextRanker#assignContextScore}; each ranker expects its own kind.
 */
public interface MentionDisambiguationData {
}
