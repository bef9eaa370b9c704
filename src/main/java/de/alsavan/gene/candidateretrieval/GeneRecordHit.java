/*
 * Adds a gene record's symbol, synonyms, map location and chromosome to the SynHit data. The
 * retrieval fills them from the record's stored fields, and the query generator's field functions
 * read the symbol and synonyms back.
 */
package de.alsavan.gene.candidateretrieval;

import de.alsavan.geneexpbase.candidateretrieval.SynHit;

/**
 * A candidate gene from the gene record index, with the record's names and location data.
 */
public class GeneRecordHit extends SynHit {
    private static final long serialVersionUID = 4651018712390651385L;
    private final String symbol;
    private final String[] synonyms;
    private final String mapLocation;
    private final String chromosome;

    public GeneRecordHit(String synonym, double lexicalScore, String id, String source, String symbol, String[] synonyms, String mapLocation, String chromosome) {
        super(synonym, lexicalScore, id, source);
        this.symbol = symbol;
        // The array is kept as passed, without a copy, and the getter hands out the same array.
        this.synonyms = synonyms;
        this.mapLocation = mapLocation;
        this.chromosome = chromosome;
    }

    public String getSymbol() {
        return symbol;
    }

    public String[] getSynonyms() {
        return synonyms;
    }

    public String getMapLocation() {
        return mapLocation;
    }

    public String getChromosome() {
        return chromosome;
    }
}
