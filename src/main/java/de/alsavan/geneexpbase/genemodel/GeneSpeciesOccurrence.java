package de.alsavan.geneexpbase.genemodel;

/**
 * The kinds of evidence that connect a gene mention with a species (taxonomy ID) in its document.
 */
public enum GeneSpeciesOccurrence {
    /**
     * The species is named directly in front of the gene, e.g. "human p53".
     */
    SPECIES_PREFIX,
    /**
     * The species mention lies within the gene mention, e.g. in compound-coordinated names.
     */
    COMPOUND,
    /**
     * A compound species mention that starts at the begin of the gene mention.
     */
    COMPOUND_PRECED,
    /**
     * The species mention nearest to the left of the gene within its sentence.
     */
    SENTENCE_NEAREST_PRECEDE,
    /**
     * The species mention nearest to the right of the gene within its sentence.
     */
    SENTENCE_NEAREST_SUCCEED,
    /**
     * A species mention somewhere before the gene in its sentence.
     */
    SENTENCE_PRECED,
    /**
     * A species mention somewhere after the gene in its sentence.
     */
    SENTENCE_SUCCED
}
