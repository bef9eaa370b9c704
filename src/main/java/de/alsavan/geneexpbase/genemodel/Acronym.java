package de.alsavan.geneexpbase.genemodel;

import org.apache.commons.lang3.Range;

/**
 * The short form of an abbreviation, e.g. "IL2" in "interleukin 2 (IL2)".
 */
public class Acronym {
    private final Range<Integer> offsets;

    public Acronym(Range<Integer> offsets) {
        this.offsets = offsets;
    }

    public Range<Integer> getOffsets() {
        return offsets;
    }
}
