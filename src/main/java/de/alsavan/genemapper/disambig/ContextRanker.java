package de.alsavan.genemapper.disambig;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.MentionMappingResult;

import cc.mallet.types.InstanceList;

/**
 * Re-ranks the candidates of gene mentions by the context they occur in.
 */
public interface ContextRanker {
    /**
     * Scores the candidates of a single mention by its context.
     */
    MentionMappingResult assignContextScore(MentionDisambiguationData data);

    /**
     * Re-ranks the candidates of all mentions of a document by their context.
     *
     * @return The training instances built from the document, or null if none were built.
     */
    InstanceList doContextRanking(DocumentDisambiguationData data, Parameters parameters);

    /**
     * @return The semantic index, null if none is set up.
     */
    SemanticIndex getSemanticIndex();

    /**
     * Drops the models the ranker holds.
     */
    void clear();
}
