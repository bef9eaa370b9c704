package de.alsavan.genemapper.disambig;

/**
 * An index of semantic context information that a {@link ContextRanker} may consult.
 */
public interface SemanticIndex {
}
