package de.alsavan.geneexpbase.genemodel;

/**
 * A chromosome location found in a document text, e.g. "12" for "chromosome 12" or the band
 * "17p13.1".
 */
public class GeneLocation {
    private final String location;

    public GeneLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location;
    }
}
