package de.alsavan.geneexpbase.genemodel;

import de.alsavan.java.utilities.spanutils.OffsetMap;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * The species candidates of a document: the species mentions in the title, those in the text
 * (title included) and the taxonomy IDs given by the document's MeSH headings. Title and text
 * mentions are the same objects.
 */
public class SpeciesCandidates {
    private final OffsetMap<SpeciesMention> titleCandidates = new OffsetMap<>();
    private final OffsetMap<SpeciesMention> textCandidates = new OffsetMap<>();
    private final Collection<String> meshCandidates = new LinkedHashSet<>();

    public SpeciesCandidates() {
    }

    /**
     * A copy with its own maps; the species mentions are shared.
     */
    SpeciesCandidates(SpeciesCandidates source) {
        titleCandidates.putAll(source.titleCandidates);
        textCandidates.putAll(source.textCandidates);
        meshCandidates.addAll(source.meshCandidates);
    }

    /**
     * @return A new map of the title and text candidates; mentions removed from those maps are
     * not in it.
     */
    public OffsetMap<SpeciesMention> getAllMentionCandidates() {
        OffsetMap<SpeciesMention> all = new OffsetMap<>();
        all.putAll(titleCandidates);
        all.putAll(textCandidates);
        return all;
    }

    /**
     * @return The species mentions of the title; a live map.
     */
    public OffsetMap<SpeciesMention> getTitleCandidates() {
        return titleCandidates;
    }

    /**
     * @return The species mentions of the whole text, title included; a live map.
     */
    public OffsetMap<SpeciesMention> getTextCandidates() {
        return textCandidates;
    }

    /**
     * @return The taxonomy IDs of the document's MeSH headings; a live collection.
     */
    public Collection<String> getMeshCandidates() {
        return meshCandidates;
    }
}
