package de.alsavan.geneexpbase.genemodel;

import org.apache.commons.lang3.Range;

/**
 * A species mention candidate of a document with its taxonomy ID. The offsets are character
 * offsets into the document text, the end being exclusive.
 */
public class SpeciesMention {
    private final String text;
    private final Range<Integer> offsets;
    private final String taxId;

    public SpeciesMention(String text, Range<Integer> offsets, String taxId) {
        this.text = text;
        this.offsets = offsets;
        this.taxId = taxId;
    }

    public String getText() {
        return text;
    }

    public Range<Integer> getOffsets() {
        return offsets;
    }

    public String getTaxId() {
        return taxId;
    }
}
