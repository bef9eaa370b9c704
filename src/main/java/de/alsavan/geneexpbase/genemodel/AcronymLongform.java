package de.alsavan.geneexpbase.genemodel;

import java.util.List;

import org.apache.commons.lang3.Range;

/**
 * The long form of an abbreviation, e.g. "interleukin 2" in "interleukin 2 (IL2)", with the
 * acronyms that abbreviate it.
 */
public class AcronymLongform {
    private final String text;
    private final Range<Integer> offsets;
    private final List<Acronym> acronyms;

    public AcronymLongform(String text, Range<Integer> offsets, List<Acronym> acronyms) {
        this.text = text;
        this.offsets = offsets;
        this.acronyms = acronyms;
    }

    public String getText() {
        return text;
    }

    public Range<Integer> getOffsets() {
        return offsets;
    }

    public List<Acronym> getAcronyms() {
        return acronyms;
    }
}
