/*
 * Sets taxonomy IDs on each gene mention of a document by trying up to four steps in order: a
 * species prefix recorded on the gene, the nearest species mention before the gene in its
 * sentence, the nearest one after it in that sentence, and finally the species with the highest
 * document-wide score. assign first filters species mentions, sets species hints on every gene
 * (which marks the document SPECIES_CANDIDATES_ASSIGNED, the state expectState asks for), and then
 * filters assignments. Only after that does it build per-species scores with computeTaxDocScores
 * and loop over the genes. The document then gets the state SPECIES_ASSIGNED_TO_GENES.
 */
package de.alsavan.speciesassignment;

import com.google.common.collect.Multimap;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;
import de.alsavan.geneexpbase.genemodel.SpeciesCandidates;
import de.alsavan.geneexpbase.genemodel.SpeciesMention;
import de.alsavan.java.utilities.spanutils.OffsetMap;
import de.alsavan.speciesassignment.services.SpeciesHintSetter;
import de.alsavan.speciesassignment.spi.SpeciesAssignmentFilter;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.Range;

/**
 * <p>
 * Implementation of the GNormPlus species preassignment algorithm
 * </p>
 *
 */
public class GNormPlusGeneSpeciesAssigner implements GeneSpeciesAssigner {
    /**
     * When true, the IDs set in steps b to d are prefixed with their step label through explain,
     * for example "b):9606". As a constant false, those branches never run.
     */
    private static final boolean EXPLAIN = false;

    /**
     * Supplies the per-species frequency and the set of virus taxonomy IDs that count as human; it
     * is used only by computeTaxDocScores.
     */
    private final SpeciesDocumentScoringService speciesDocumentScoringService;

    private final SpeciesAssignmentFilter speciesAssignmentFilter;

    @Inject
    public GNormPlusGeneSpeciesAssigner(SpeciesDocumentScoringService speciesDocumentScoringService,
            SpeciesAssignmentFilter speciesAssignmentFilter) {
        this.speciesDocumentScoringService = speciesDocumentScoringService;
        this.speciesAssignmentFilter = speciesAssignmentFilter;
    }

    @Override
    public void assign(GeneDocument document, Parameters parameterMap) throws SpeciesAssignmentException {
        // TODO GNormPlus breaks species mentions into single tokens. Should do the same here, doesn't it? Though considering genus name

        // TODO abbreviations
        // TODO howto deal with compound-coordinated species? Right now they can be assigned...
        SpeciesHintSetter.setSpeciesMeshHeadings(document);

        // Hints are set between the two filter calls, so the assignment filter sees hints built
        // from the already filtered species mentions.
        speciesAssignmentFilter.filterSpeciesMentions(document);
        setSpeciesHints(parameterMap, document);
        speciesAssignmentFilter.filterAssignments(document);

        document.expectState(EnumSet.of(GeneDocument.State.SPECIES_CANDIDATES_ASSIGNED));

        SpeciesHintSetter.setSpeciesMeshHeadings(document);
        // Scores are computed once per document, before the gene loop, and are shared by all genes
        // in step d.
        Map<String, Double> taxDocScores = computeTaxDocScores(document);

        // Assignment of the gene mentions to the species candidates
        String highestGlobalScoringTax = null;
        for (GeneMention gm : document.getGenesIterable()) {
            Multimap<String, GeneSpeciesOccurrence> taxonomyCandidates = gm.getTaxonomyOccurrences();
            // Once this is true, steps b to d are skipped for the gene.
            boolean taxIdAssigned = false;

            // first step: a) species mentions in the document assigned with certainty (species prefix)
            for (String taxId : taxonomyCandidates.keys()) {
                // Multimap.keys() yields a taxonomy ID once per stored occurrence, so the same ID
                // may be checked several times. If several IDs carry the prefix, the last one
                // iterated wins, because setTaxonomyIds replaces the list each time.
                if (taxonomyCandidates.get(taxId).contains(GeneSpeciesOccurrence.SPECIES_PREFIX)) {
                    gm.setTaxonomyIds(Collections.singletonList(taxId));
                    taxIdAssigned = true;
                }
            }

            // second step: b) species mentions which are the last one annotated before the gene token
            Range<Integer> gmSentence = document.getOverlappingSentence(gm);
            OffsetMap<SpeciesMention> allCandidates = document.getSpecies().getAllMentionCandidates();
            // Step b needs the gene to lie inside a sentence. Without one, step c also cannot
            // succeed, so such genes fall through to step d.
            if (gmSentence != null && !taxIdAssigned) {
                // A species mention overlapping the gene itself is tried first. It is kept only if
                // it begins at or before the gene; otherwise the nearest previous mention is
                // looked up.
                Map.Entry<Range<Integer>, SpeciesMention> nearestPreviousSpeciesMention = allCandidates.getOverlapping(gm.getOffsets()).firstEntry();
                Integer speciesBegin = nearestPreviousSpeciesMention != null ? nearestPreviousSpeciesMention.getKey().getMinimum() : 0;

                if (nearestPreviousSpeciesMention == null || speciesBegin > gm.getBegin()) {
                    nearestPreviousSpeciesMention = document.getNearestPreviousSpeciesMention(gm.getOffsets(), null);
                }

                // speciesBegin is 0 when no mention was found; the null test below tells that
                // apart from a mention that begins at offset 0.
                speciesBegin = nearestPreviousSpeciesMention != null ? nearestPreviousSpeciesMention.getKey().getMinimum() : 0;
                // Mentions that begin in the gap between the end of the title and the start of the
                // abstract are rejected. For example, with the title ending at 80 and the abstract
                // starting at 85, a mention at 82 is dropped, while mentions at 50 and 90 pass.
                if (nearestPreviousSpeciesMention != null && speciesBegin >= 0
                        && (speciesBegin < document.getTitleOffsets().getMaximum()
                        || speciesBegin > document.getAbstractOffsets().getMinimum())) {
                    // The mention must start no later than the gene and lie wholly inside the
                    // gene's sentence. With sentence [100,200] and a gene at 150, a mention at
                    // [120,130] is taken and one at [90,130] is not.
                    if (speciesBegin <= gm.getBegin() && gmSentence.containsRange(nearestPreviousSpeciesMention.getKey())) {
                        String taxId = nearestPreviousSpeciesMention.getValue().getTaxId();
                        if (EXPLAIN)
                            taxId = explain(taxId, "b)");
                        gm.setTaxonomyIds(Collections.singletonList(taxId));
                        taxIdAssigned = true;
                    }
                }
            }

            // third step: c) species mention following the gene token within the same sentence
            if (!taxIdAssigned) {
                // Mirror of step b: an overlapping mention is kept only if it ends at or after the
                // gene's end; otherwise the nearest following mention is used.
                Map.Entry<Range<Integer>, SpeciesMention> nearestNextSpeciesMention = allCandidates.getOverlapping(gm.getOffsets()).lastEntry();
                if (nearestNextSpeciesMention == null || nearestNextSpeciesMention.getKey().getMaximum() < gm.getEnd()) {
                    nearestNextSpeciesMention = document.getNearestNextSpeciesMention(gm.getOffsets(), null);
                }
                if (nearestNextSpeciesMention != null && nearestNextSpeciesMention.getKey().getMaximum() >= gm.getEnd()
                        && gmSentence != null && gmSentence.containsRange(nearestNextSpeciesMention.getKey())) {
                    String taxId = nearestNextSpeciesMention.getValue().getTaxId();
                    if (EXPLAIN)
                        taxId = explain(taxId, "c)");
                    gm.setTaxonomyIds(Collections.singletonList(taxId));
                    taxIdAssigned = true;
                }
            }

            // fourth step: - d) finally: species token with highest global score of document
            if (!taxIdAssigned) {
                // computeTaxDocScores never returns an empty map, so this guard always passes
                // here.
                if (!taxDocScores.isEmpty()) {
                    // The best species is searched for on first need and reused for the remaining
                    // genes of the document.
                    if (highestGlobalScoringTax == null) {
                        // Starting at 0 means only a positive score can win, and ties keep the
                        // entry that comes first in the map's iteration order.
                        double bestScore = 0;
                        for (String taxId : taxDocScores.keySet()) {
                            Double taxScore = taxDocScores.get(taxId);
                            if (taxScore > bestScore) {
                                highestGlobalScoringTax = taxId;
                                bestScore = taxScore;
                            }
                        }
                    }
                    String taxId = highestGlobalScoringTax;
                    if (EXPLAIN)
                        taxId = explain(taxId, "d)");
                    // taxIdAssigned is left unset because no step follows.
                    gm.setTaxonomyIds(Collections.singletonList(taxId));
                }
            }
        }
        document.addState(GeneDocument.State.SPECIES_ASSIGNED_TO_GENES);
    }

    /**
     * Used by the interface's default setSpeciesHints(Parameters, GeneDocument), which calls it
     * for each gene mention.
     */
    @Override
    public void setSpeciesHints(GeneMention gm, Parameters parameterMap) {
        SpeciesHintSetter.setSpeciesHints(gm, parameterMap);
    }

    private String explain(String tax, String explanation) {
        return String.format("%s:%s", explanation, tax);
    }

    /**
     * Each taxonomy ID scores frequency/2e8, plus 2 per title mention, plus 1 per other text
     * mention, with human-indicating virus IDs counted as 9606. For example, an ID with frequency
     * 2e7, one title mention and two further text mentions scores 0.1 + 2 + 1 + 1 = 4.1.
     */
    private Map<String, Double> computeTaxDocScores(GeneDocument document) {
        SpeciesCandidates speciesMentions = document.getSpecies();

        Collection<SpeciesMention> titleSpeciesMentions = speciesMentions.getTitleCandidates().values();
        // Title mentions are removed from this collection next, so a mention found in both sets
        // counts once, with the title weight.
        Collection<SpeciesMention> textSpeciesMentions = speciesMentions.getTextCandidates().values();

        // remove title (first occurrence with highest weight)
        titleSpeciesMentions.forEach(textSpeciesMentions::remove);

        // Folding these virus IDs into 9606 makes their mentions add to the human score instead of
        // forming entries of their own.
        Function<String, String> virusToHumanFunction = taxId -> {
            if (speciesDocumentScoringService.humanIndicatingVirusTaxIdsContain(taxId))
                return "9606";
            else
                return taxId;
        };

        // Start by computing pure document frequency values
        Map<String, Double> taxDocScores = Stream.concat(titleSpeciesMentions.stream(), textSpeciesMentions.stream())
                .map(SpeciesMention::getTaxId)
                .map(virusToHumanFunction)
                .distinct()
                .collect(Collectors.toMap(Function.identity(), t -> speciesDocumentScoringService.getTaxFrequency(t) / 2e8));
        // Now add the weighted occurrences per species: 2 for each title mention, 1 for each text mention
        titleSpeciesMentions.stream()
                .map(SpeciesMention::getTaxId)
                .map(virusToHumanFunction)
                .forEach(taxId -> taxDocScores.merge(taxId, 2.0, Double::sum));
        textSpeciesMentions.stream()
                .map(SpeciesMention::getTaxId)
                .map(virusToHumanFunction)
                .forEach(taxId -> taxDocScores.merge(taxId, 1.0, Double::sum));

        // With no species mentions at all, human gets 1.0, so step d always has a candidate.
        if (taxDocScores.isEmpty()) {
            taxDocScores.put("9606", 1.0);
        }
        return taxDocScores;
    }

    @Override
    public void shutdown() {

    }

    /**
     * The null Parameters reach SpeciesHintSetter.setSpeciesHints for each gene.
     */
    @Override
    public void assign(GeneDocument document) throws SpeciesAssignmentException {
        assign(document, null);
    }
}
