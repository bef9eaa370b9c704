package de.alsavan.speciesassignment;

import com.google.common.collect.Multimap;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;
import de.alsavan.speciesassignment.candidateretrieval.CandidateSetterForSpeciesTagger;
import de.alsavan.speciesassignment.cooccurrence.SingularToSetInference;
import de.alsavan.speciesassignment.services.SpeciesAssignmentSentenceSmoothing;
import de.alsavan.speciesassignment.services.SpeciesHintSetter;
import de.alsavan.speciesassignment.spi.SpeciesAssignmentFilter;
import de.alsavan.speciesassignment.spi.SpeciesAssignmentSmoothing;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>
 * Implementation of the GNormPlus species preassignment algorithm
 * </p>
 *
 */
public class GNormPlusGeneSpeciesExtendedAssigner implements GeneSpeciesAssigner {
    /**
     * When true, assigned IDs carry the step label, for example "1b):9606".
     */
    private static final boolean EXPLAIN = false;

    private final SpeciesDocumentScoringService documentScoringService;
    private final SingularToSetInference toSetInference;
    private final CandidateSetterForSpeciesTagger candidateSetterForSpeciesTagger;
    private final SpeciesAssignmentFilter speciesAssignmentFilter;
    private final SpeciesAssignmentSmoothing assignmentSmoothing;
    private final SynonymSpeciesCooccurrenceService synonymSpeciesCooccurrenceService;

    @Inject
    public GNormPlusGeneSpeciesExtendedAssigner(
            SpeciesDocumentScoringService documentScoringService,
            SpeciesAssignmentSentenceSmoothing assignmentSmoothing, SynonymSpeciesCooccurrenceService synonymSpeciesCooccurrenceService, SingularToSetInference toSetInference,
            CandidateSetterForSpeciesTagger candidateSetterForSpeciesTagger, SpeciesAssignmentFilter speciesAssignmentFilter) {
        this.documentScoringService = documentScoringService;
        this.assignmentSmoothing = assignmentSmoothing;
        this.synonymSpeciesCooccurrenceService = synonymSpeciesCooccurrenceService;
        this.toSetInference = toSetInference;
        this.candidateSetterForSpeciesTagger = candidateSetterForSpeciesTagger;
        this.speciesAssignmentFilter = speciesAssignmentFilter;
    }

    /**
     * parameterMap must not be null; it is read directly here. Order: filter, hints, filter
     * assignments, GNormPlus steps, then optional inference, then smoothing only for
     * "sentencewise".
     */
    @Override
    public void assign(GeneDocument document, Parameters parameterMap) {
        // TODO GNormPlus breaks species mentions into single tokens. Should do the same here, doesn't it? Though considering genus name

        // TODO abbreviations
        // TODO howto deal with compound-coordinated species? Right now they can be assigned...
        SpeciesHintSetter.setSpeciesMeshHeadings(document);

        speciesAssignmentFilter.filterSpeciesMentions(document);
        setSpeciesHints(parameterMap, document);
        speciesAssignmentFilter.filterAssignments(document);

        assignGNormPlusExtended(document, parameterMap);

        // Species inference algorithms
        if (parameterMap.getBoolean(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_ENABLE)) {
            toSetInference.infer(document, parameterMap);
        }

        // Species smoothing algorithms
        if (parameterMap.getString(Configuration.PARAM_SPECIES_ASSIGNMENT_SMOOTHING).equals("sentencewise"))
            assignmentSmoothing.smooth(document, parameterMap);
    }

    /**
     * Steps in order: species prefix, compound coordination (may yield several IDs), nearest
     * preceding in sentence, nearest following in sentence, then the configured fallback.
     */
    private void assignGNormPlusExtended(GeneDocument document, Parameters parameterMap) {
        document.expectState(EnumSet.of(GeneDocument.State.SPECIES_CANDIDATES_ASSIGNED));

        // Scores come from the service, unlike the basic assigner's own computation.
        Map<String, Double> taxDocScores = documentScoringService.computeTaxDocScores(document, parameterMap);

        // Assignment of the gene mentions to the species candidates
        String highestGlobalScoringTax = null;
        for (GeneMention gm : document.getGenesIterable()) {
            Multimap<String, GeneSpeciesOccurrence> taxonomyCandidates = gm.getTaxonomyOccurrences();
            boolean taxIdAssigned = false;

            // first step: species mentions in the document assigned with certainty (species prefix)
            for (String taxId : taxonomyCandidates.keys()) {
                // If several IDs carry the prefix, the last one iterated wins.
                if (taxonomyCandidates.get(taxId).contains(GeneSpeciesOccurrence.SPECIES_PREFIX)) {
                    if (EXPLAIN)
                        taxId = explain(taxId, "a)");
                    gm.setTaxonomyIds(Collections.singletonList(taxId));
                    taxIdAssigned = true;
                }
            }

            boolean multiplIds = false;

            // Second step: species of compound species mentions matching the gene mention
            if (!taxIdAssigned) {
                // All compound-coordinated IDs are added, not just one. The gene can end up with
                // several taxonomy IDs.
                for (String taxId : taxonomyCandidates.keySet()) {
                    boolean occurs = taxonomyCandidates.get(taxId).contains(GeneSpeciesOccurrence.COMPOUND);
                    if (EXPLAIN)
                        taxId = explain(taxId, "0b)");
                    if (occurs) {
                        gm.addTaxonomyId(taxId);

                        // We have compound-coordination species ids; we might combine them with the singular mentions
                        if (gm.getTaxonomyIds().size() > 1)
                            multiplIds = true;

                        taxIdAssigned = true;
                    }
                }
            }

            // 1b) species whose species mention is most nearest to the left side of the gene token
            if (!taxIdAssigned) {
                for (String taxId : taxonomyCandidates.keySet()) {
                    // Later matching IDs overwrite earlier ones, so the last in key iteration
                    // order wins.
                    if (taxonomyCandidates.get(taxId).contains(GeneSpeciesOccurrence.SENTENCE_NEAREST_PRECEDE)) {
                        if (EXPLAIN)
                            taxId = explain(taxId, "1b)");
                        gm.setTaxonomyIds(Collections.singletonList(taxId));
                        taxIdAssigned = true;
                    }
                }
            }
            // 2b) species whose species mention is most nearest to the right side of the gene token
            if (!taxIdAssigned) {
                for (String taxId : taxonomyCandidates.keySet()) {
                    if (taxonomyCandidates.get(taxId).contains(GeneSpeciesOccurrence.SENTENCE_NEAREST_SUCCEED)) {
                        if (EXPLAIN)
                            taxId = explain(taxId, "2b)");
                        gm.setTaxonomyIds(Collections.singletonList(taxId));
                        taxIdAssigned = true;
                    }
                }
            }

            // Fallback algorithms for when there are no species-mentions-based assignments before
            if (!taxIdAssigned) {
                // Only "apriori_doclevel" and "apriori_synlevel" assign anything here. Any other
                // value leaves the gene untouched by this step.
                String fallbackAlgorithm = parameterMap.getString(Configuration.SPECIES_ASSIGNMENT_FALLBACK_WHEN_NO_SINGULAR);
                if (fallbackAlgorithm.equals("apriori_doclevel")) {
                    // ###################
                    // Document scoring approach, just take the species with the highest document score
                    // ###################
                    if (highestGlobalScoringTax == null) {
                            // The best tax is computed once per document and reused. Only scores
                            // above 0 win, and ties keep the first in map iteration order; without
                            // such a score the gene gets no ID here.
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
                    if (highestGlobalScoringTax != null)
                        gm.setTaxonomyIds(Collections.singletonList(taxId));
                }
                    // ###################
                    // Prefer the gene's most frequently co-occurring species given that candidates are known and one is within the document
                    // but if only rare aliases play a role, default to human
                    // ###################
                if (fallbackAlgorithm.equals("apriori_synlevel")) {
                    // Empty filter when the document has no species mention candidates. Otherwise
                    // candidates are restricted to taxa scored for this document.
                    Set<String> filterTax = document.getSpecies().getAllMentionCandidates().isEmpty() ? Collections.emptySet() :
                            taxDocScores.keySet();
                    Set<Pair<String, Double>> bestAPrioriTaxIdsForBestGeneCandidates = synonymSpeciesCooccurrenceService.getBestAPrioriTaxIdsForBestGeneCandidates(gm, null, filterTax, parameterMap);
                    if (!bestAPrioriTaxIdsForBestGeneCandidates.isEmpty()) {
                        // The first element in the returned set's iteration order is taken.
                        Pair<String, Double> next = bestAPrioriTaxIdsForBestGeneCandidates.iterator().next();
                        gm.setTaxonomyIds(List.of(next.getKey()));
                    } else {
                        // Human is the default when no a-priori species was found.
                        gm.setTaxonomyIds(List.of("9606"));
                    }
                }
            }
        }
        document.addState(GeneDocument.State.SPECIES_ASSIGNED_TO_GENES);
    }

    @Override
    public void setSpeciesHints(GeneMention gm, Parameters parameterMap) {
        SpeciesHintSetter.setSpeciesHints(gm, parameterMap);
    }

    private String explain(String tax, String explanation) {
        return String.format("%s:%s", explanation, tax);
    }

    @Override
    public void shutdown() {

    }

    /**
     * Always throws, because assign reads parameters directly and cannot run with null.
     */
    @Override
    public void assign(GeneDocument document) {
        throw new IllegalArgumentException("This class is currently not able to work without externally given parameters. Use assign(GeneDocument, GeneMapperParameters) instead.");
    }
}
