package de.alsavan.geneexpbase.genemodel;

import org.apache.commons.lang3.Range;

/**
 * The Penn Treebank part-of-speech tag of one token, e.g. "NNS" or "DT".
 */
public class PosTag {
    private final String tag;
    private final Range<Integer> offsets;

    public PosTag(String tag, Range<Integer> offsets) {
        this.tag = tag;
        this.offsets = offsets;
    }

    public String getTag() {
        return tag;
    }

    public Range<Integer> getOffsets() {
        return offsets;
    }
}
