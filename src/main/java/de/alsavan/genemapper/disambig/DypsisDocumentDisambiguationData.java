package de.alsavan.genemapper.disambig;

import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.genemapper.evaluation.tools.Stats;

/**
 * The document whose mentions {@link DypsisContextRanker} re-ranks, with the statistics of the
 * mapping run.
 */
public class DypsisDocumentDisambiguationData implements DocumentDisambiguationData {
    private final GeneDocument document;
    private final Stats stats;

    public DypsisDocumentDisambiguationData(GeneDocument document, Stats stats) {
        this.document = document;
        this.stats = stats;
    }

    public GeneDocument getDocument() {
        return document;
    }

    public Stats getStats() {
        return stats;
    }
}
