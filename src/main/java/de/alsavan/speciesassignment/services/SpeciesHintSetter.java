package de.alsavan.speciesassignment.services;

import com.google.common.collect.Multimap;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;
import de.alsavan.geneexpbase.genemodel.SpeciesMention;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Range;

/**
 * <p>
 * Sets the species hints of gene mentions: the taxonomy IDs of the species mention candidates of
 * their document together with the kinds of evidence that connect them with the gene mention.
 * </p>
 */
public class SpeciesHintSetter {
    /**
     * What may lie between a species prefix and its gene, e.g. in "human p53" or "mouse-Kit".
     */
    private static final Pattern PREFIX_GAP = Pattern.compile("[\\s-]*");

    /**
     * <p>
     * Rebuilds the taxonomy occurrences of the gene mention from the species mention candidates of
     * its document:
     * </p>
     * <ul>
     * <li>SPECIES_PREFIX: the species mention is directly in front of the gene, with only white
     * space or hyphens between them;</li>
     * <li>COMPOUND: the species mention lies within the gene mention, COMPOUND_PRECED in addition
     * if it starts with it;</li>
     * <li>SENTENCE_PRECED / SENTENCE_SUCCED: the species mention is in the gene's sentence before /
     * after the gene;</li>
     * <li>SENTENCE_NEAREST_PRECEDE / SENTENCE_NEAREST_SUCCEED: the species mention is the nearest
     * one before / after the gene within its sentence.</li>
     * </ul>
     * <p>
     * The taxonomy candidates of the mention become the taxonomy IDs found; they are conjunctive
     * if at least two of them occur as COMPOUND. No parameters are read, they may be null.
     * </p>
     */
    public static void setSpeciesHints(GeneMention gm, Parameters parameterMap) {
        GeneDocument document = gm.getGeneDocument();
        Multimap<String, GeneSpeciesOccurrence> taxonomyOccurrences = gm.getTaxonomyOccurrences();
        taxonomyOccurrences.clear();
        Range<Integer> sentence = document.getOverlappingSentence(gm);
        for (SpeciesMention sm : document.getSpecies().getAllMentionCandidates().values()) {
            Range<Integer> offsets = sm.getOffsets();
            if (gm.getOffsets().containsRange(offsets)) {
                taxonomyOccurrences.put(sm.getTaxId(), GeneSpeciesOccurrence.COMPOUND);
                if (offsets.getMinimum() == gm.getBegin())
                    taxonomyOccurrences.put(sm.getTaxId(), GeneSpeciesOccurrence.COMPOUND_PRECED);
            } else if (offsets.getMaximum() <= gm.getBegin() && PREFIX_GAP.matcher(document.getText().substring(offsets.getMaximum(), gm.getBegin())).matches()) {
                taxonomyOccurrences.put(sm.getTaxId(), GeneSpeciesOccurrence.SPECIES_PREFIX);
            }
            if (sentence != null && sentence.containsRange(offsets)) {
                if (offsets.getMaximum() <= gm.getBegin())
                    taxonomyOccurrences.put(sm.getTaxId(), GeneSpeciesOccurrence.SENTENCE_PRECED);
                else if (offsets.getMinimum() >= gm.getEnd())
                    taxonomyOccurrences.put(sm.getTaxId(), GeneSpeciesOccurrence.SENTENCE_SUCCED);
            }
        }
        if (sentence != null) {
            Map.Entry<Range<Integer>, SpeciesMention> nearestPrevious = document.getNearestPreviousSpeciesMention(gm.getOffsets(), sentence);
            if (nearestPrevious != null)
                taxonomyOccurrences.put(nearestPrevious.getValue().getTaxId(), GeneSpeciesOccurrence.SENTENCE_NEAREST_PRECEDE);
            Map.Entry<Range<Integer>, SpeciesMention> nearestNext = document.getNearestNextSpeciesMention(gm.getOffsets(), sentence);
            if (nearestNext != null)
                taxonomyOccurrences.put(nearestNext.getValue().getTaxId(), GeneSpeciesOccurrence.SENTENCE_NEAREST_SUCCEED);
        }
        gm.setTaxonomyCandidates(taxonomyOccurrences.keySet());
        // The multimap holds each taxonomy ID - occurrence pair once.
        gm.setTaxonomyCandidatesConjunctive(taxonomyOccurrences.values().stream().filter(GeneSpeciesOccurrence.COMPOUND::equals).count() > 1);
    }

    /**
     * Adds the taxonomy IDs of the organisms named by the document's MeSH headings to its MeSH
     * species candidates; calling it again adds nothing.
     */
    public static void setSpeciesMeshHeadings(GeneDocument document) {
        document.getMeshHeadings().values().stream().filter(Objects::nonNull)
                .filter(taxId -> !document.getSpecies().getMeshCandidates().contains(taxId))
                .forEach(document.getSpecies().getMeshCandidates()::add);
    }
}
