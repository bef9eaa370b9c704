/*
 * Rebuilds a document's gene sets and then settles one taxonomy ID for each set that has more than
 * one member. infer drives the work: it resets and regroups the sets, builds an ordered list of
 * tie-breaker functions from the parameters, and collects the tax IDs already assigned to each
 * multi-member set. If a set holds several IDs, infer tries the enabled strategies in a fixed
 * order until one yields an ID. delegateGsTaxId then pushes that ID onto the mentions, or splits
 * mentions off into new sets. If no ID is found, each mention gets its own best a priori
 * candidate. Abbreviations are then aligned with their long forms, and the split-off sets are
 * added to the document after the loop over its sets has finished.
 */
package de.alsavan.speciesassignment.cooccurrence;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.Acronym;
import de.alsavan.geneexpbase.genemodel.AcronymLongform;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSet;
import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;
import de.alsavan.speciesassignment.Configuration;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Applies a song and dance of trickery to generate gene sets from previously singular gene mentions.</p>
 * <p>
 * If a gene set has been resolved, its taxonomy IDs are inferred and compounds/species prefix instances are resolved (all assigned to
 * the resolved taxonomy ID).
 */
public class SingularToSetInference {

    private static final Logger log = LoggerFactory.getLogger(SingularToSetInference.class);
    /**
     * Source of the a priori synonym/taxonomy co-occurrence scores, used by the tie breakers, the
     * gene-set scoring and the per-mention fallback assignment.
     */
    private final SynonymSpeciesCooccurrenceService cooccurrenceService;

    @Inject
    public SingularToSetInference(SynonymSpeciesCooccurrenceService cooccurrenceService) {
        this.cooccurrenceService = cooccurrenceService;
    }

    /**
     * Mutates the document in place: gene sets are rebuilt, the taxonomy IDs on mentions are
     * overwritten, and split-off sets are appended. Sets with a single member are not touched
     * here.
     */
    public void infer(GeneDocument document, Parameters parameterMap) {
        // We first rebuild gene sets from scratch to lose any pre-existing grouping and re-group the gene sets now to ensure that we
        // have the appropriate candidate set.
        document.resetGeneSets();
        // Grouping by acronyms runs before grouping by names, on top of the freshly reset sets.
        document.agglomerateByAcronyms();
        document.agglomerateByNames(false);
        // Built once per call, so every strategy below uses the same tie-breaker order, taken from
        // the configured ranks.
        List<BiFunction<GeneSet, Set<String>, Optional<String>>> tieBreakers = initTieBreakers(parameterMap);
        // Collects the sub-sets split off by delegateGsTaxId; they are added only after the loop,
        // so the collection returned by document.getGeneSets() is not extended while it is being
        // iterated.
        List<Collection<GeneMention>> newGeneSets = new ArrayList<>();
        for (GeneSet gs : document.getGeneSets()) {
            if (gs.size() > 1) { // singular gene sets are already assigned at this stage from the previous processing steps
                // Union of the IDs already assigned to the members; for example, members assigned
                // {A} and {B} give {A, B} and trigger the strategy cascade below.
                Set<String> taxIdsInGs = gs.stream().map(GeneMention::getTaxonomyIds).flatMap(Collection::stream).collect(Collectors.toSet());
                String gsTaxId = null;
                boolean multipleIDs = taxIdsInGs.size() > 1;
                // Each strategy runs only if it is enabled and all earlier ones left gsTaxId null,
                // so the order of the if-blocks below is the order of precedence.
                if (taxIdsInGs.size() > 1) {
                    // The method implementations called here have to make sure that the resolved tax IDs present the in the gene set.
                    if (parameterMap.getBoolean(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_FROM_LONGFORM)) {
                        Optional<String> longformTaxId = getLongformTaxId(gs);
                        if (longformTaxId.isPresent()) gsTaxId = longformTaxId.get();
                    }
                    if (gsTaxId == null && parameterMap.getBoolean(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_FROM_COMPOUND)) {
                        GeneSpeciesOccurrence occurrenceType = GeneSpeciesOccurrence.COMPOUND;
                        gsTaxId = inferFromOccurrenceType(gs, occurrenceType, taxIdsInGs, tieBreakers);
                    }
                    if (gsTaxId == null && parameterMap.getBoolean(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_FROM_SENTENCE_PROCEED)) {
                        GeneSpeciesOccurrence occurrenceType = GeneSpeciesOccurrence.SENTENCE_PRECED;
                        gsTaxId = inferFromOccurrenceType(gs, occurrenceType, taxIdsInGs, tieBreakers);
                    }
                    if (gsTaxId == null && parameterMap.getBoolean(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_FROM_CANDIDATE_FREQUENCY)) {
                        // get the most singular assignments to the elements of the gene set
                        gsTaxId = inferFromSingularAssignments(gs, taxIdsInGs, tieBreakers);
                    }
                    if (gsTaxId == null && parameterMap.getBoolean(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_FROM_SENTENCE_SUCCEED)) {
                        GeneSpeciesOccurrence occurrenceType = GeneSpeciesOccurrence.SENTENCE_SUCCED;
                        gsTaxId = inferFromOccurrenceType(gs, occurrenceType, taxIdsInGs, tieBreakers);
                    }
                    if (gsTaxId == null && parameterMap.getBoolean(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TO_HIGHEST_GENESET_SCORE)) {
                        // Called with gsTaxId still null, so the result stays null when no tax ID
                        // reaches a positive summed score.
                        gsTaxId = inferFromHighestGenesetScoreTax(parameterMap, taxIdsInGs, gs, gsTaxId);
                    }
                } else if (!taxIdsInGs.isEmpty()) {
                    // Exactly one ID is present, so it is taken without any voting; an empty set
                    // leaves gsTaxId null and falls through to the per-mention fallback.
                    gsTaxId = taxIdsInGs.stream().findAny().get();
                }
                if (gsTaxId != null) {
                    delegateGsTaxId(gs, gsTaxId, newGeneSets);
                } else {
                    // No set-wide ID could be chosen, so every mention is resolved on its own from
                    // its a priori scores.
                    assignHighestScoringAPrioriCandidates(gs, parameterMap);
                }
                // Runs for every multi-member set, whichever branch above was taken, and may pull
                // acronym mentions into gs.
                makeAbbreviationsConsistent(gs, document);
            }
        }

        // Adds the sub-sets created by splitting, one per tax ID found in SPECIES_PREFIX or
        // COMPOUND occurrences.
        for (Collection<GeneMention> newGs : newGeneSets) {
            document.addGeneSet(newGs);
        }
    }

    /**
     * <p>
     * Retrieves the taxonomy ID that the highest a priori score when distributed on the given gene set compared to all other
     * taxonomy IDs in consideration.
     * </p>
     *
     * @param parameterMap
     * @param taxonomyCandidatesInGeneset
     * @param gs
     * @param gsTaxId
     * @return
     */
    public String inferFromHighestGenesetScoreTax(Parameters parameterMap, Set<String> taxonomyCandidatesInGeneset, GeneSet gs, String gsTaxId) {
        Optional<Pair<String, Double>> taxIdHighestScoredOnGeneSet = getTaxIdHighestScoredOnGeneSet(gs, taxonomyCandidatesInGeneset, parameterMap);
        // Leaves the passed-in gsTaxId unchanged when no candidate scores above zero, so callers
        // keep their previous value.
        if (taxIdHighestScoredOnGeneSet.isPresent()) gsTaxId = taxIdHighestScoredOnGeneSet.get().getLeft();
        return gsTaxId;
    }

    /**
     * Votes over the taxonomy candidates of the members rather than their assigned IDs. For
     * example, candidates {A,B}, {A} and {B} give A=2 and B=2, so the tie breakers decide.
     */
    private String inferFromSingularAssignments(GeneSet gs, Set<String> taxIdsInGs, List<BiFunction<GeneSet, Set<String>, Optional<String>>> tieBreakers) {
        String gsTaxId = null;
        // Indentify the majority of taxonomy IDs among the gene candidates
        Map<String, Integer> taxCounts = gs.stream().map(GeneMention::getTaxonomyCandidates).flatMap(Collection::stream)
                .collect(Collectors.toMap(Function.identity(), x -> 1, (x, y) -> x + y));
        Set<String> majorityTaxIds = getMajorityTaxIds(taxCounts);
        // Tie breaking if needed
        if (majorityTaxIds.size() > 1) {
            // Stops at the first tie breaker whose answer is also in taxIdsInGs; an answer outside
            // the set is thrown away and the next breaker is tried. If none succeeds, null is
            // returned.
            for (int i = 0; i < tieBreakers.size() && gsTaxId == null; i++) {
                BiFunction<GeneSet, Set<String>, Optional<String>> tiebreaker = tieBreakers.get(i);
                Optional<String> resolvedTaxIdOptional = tiebreaker.apply(gs, majorityTaxIds);
                if (resolvedTaxIdOptional.isPresent() && taxIdsInGs.contains(resolvedTaxIdOptional.get()))
                    gsTaxId = resolvedTaxIdOptional.get();
            }
        } else if (!majorityTaxIds.isEmpty()) {
            // A single winner is returned directly, without the taxIdsInGs check that tie-broken
            // answers must pass.
            gsTaxId = majorityTaxIds.iterator().next();
        }
        return gsTaxId;
    }

    private void makeAbbreviationsConsistent(GeneSet gs, GeneDocument document) {
        // Now the abbreviations that occur in this gene set: Pick all abbreviations
        // here (be aware of ambiguity - if the abbreviation is a different gene, don't
        // do anything) and make them consistent. Because they are all in the same set,
        // they must be the same gene and thus must be resolved to the same taxonomy ID.
        List<GeneMention> mentionsToAddToGs = new ArrayList<>();
        // Iterates over a copied list because gs.add below extends gs during the loop.
        for (GeneMention gm : gs.stream().collect(Collectors.toList())) {
            // We search here for abbreviation long forms that occur as genes
            if (gm.isAbbreviationLongForm()) {
                // An abbreviation long form has its abbreviation inside
                Optional<AcronymLongform> longform = document.getOverlappingAcronymLongforms(gm.getOffsets()).stream().findAny();
                if (longform.isPresent()) {
                    // Requires the long form to carry at least one acronym; an empty list would
                    // throw here.
                    Acronym acronym = longform.get().getAcronyms().get(0);
                    // Takes any single gene overlapping the acronym's offsets.
                    Optional<GeneMention> overlappingGene = document.getOverlappingGenes(acronym.getOffsets()).findAny();
                    if (overlappingGene.isPresent()) {
                        // the acronym also occurs as a gene, pull it together for consistency
                        GeneMention acroGene = overlappingGene.get();
                        // The acronym gene is moved into gs only when its IDs differ from the long
                        // form's; with equal IDs, only the assignment below runs.
                        if (!acroGene.getTaxonomyIds().equals(gm.getTaxonomyIds())) {
                            // Add the abbreviation as a new occurrence at the end
                            acroGene.getSingleGeneSet().remove(acroGene);
                            acroGene.getGeneSets().remove(acroGene.getSingleGeneSet());
                            mentionsToAddToGs.add(acroGene);
                            acroGene.addGeneSet(gs);
                            gs.add(acroGene);
                        }
                        // Make tax IDs consistent between the abbreviation and the long form
                        acroGene.setTaxonomyIds(gm.getTaxonomyIds());
                    }
                }
            }
        }
    }

    /**
     * Decides per mention, in this order: mentions with a COMPOUND occurrence are skipped;
     * otherwise the best-scoring a priori pair among its candidates is used; failing that, the
     * candidates themselves; failing that, the best a priori pair without candidate restriction;
     * if nothing is found, the mention keeps its IDs.
     */
    private void assignHighestScoringAPrioriCandidates(GeneSet gs, Parameters parameterMap) {
        for (GeneMention gm : gs) {
            // This gene is weird. It is close to synonyms of the giving universe of relevant
            // species but there is nothing more concrete. Just take the highest scoring a priori
            // synonym-tax ID pair of highest score, if present, or alternatively a gene even
            // without a taxonomy.
            Set<Pair<String, Double>> bestCandidates = cooccurrenceService.getBestAPrioriTaxIdsForBestGeneCandidates(gm, null, gm.getTaxonomyCandidates(), parameterMap);
            // Sorting by score in descending order and taking the first gives the maximum; on
            // equal scores the winner depends on the set's iteration order.
            Optional<Pair<String, Double>> first = bestCandidates.stream()
                    .sorted(Comparator.comparingDouble((Pair<String, Double> p) -> p.getRight()).reversed()).findFirst();
            // Checked after the service call, so COMPOUND mentions keep whatever taxonomy IDs they
            // already had.
            if (gm.getTaxonomyOccurrences().values().contains(GeneSpeciesOccurrence.COMPOUND)) {
                // The species occurrence is part of the synonym term and it is probably wrong to assign this to any taxonomy ID
                continue;
            } else if (first.isPresent()) {
                gm.setTaxonomyIds(List.of(first.get().getLeft()));
            } else if (!gm.getTaxonomyCandidates().isEmpty()) {
                // Conjunctive candidates are all assigned together; otherwise one arbitrary
                // candidate is picked from the collection's iteration order.
                if (gm.isTaxonomyCandidatesConjunctive()) {
                    gm.setTaxonomyIds(new ArrayList<>(gm.getTaxonomyCandidates()));
                } else {
                    gm.setTaxonomyIds(List.of(gm.getTaxonomyCandidates().iterator().next()));
                }
            } else {
                // The gene mention is not resolvable to any tax ID - just pick the best one now - we have to take some decision
                // and this is probably a good one
                Set<Pair<String, Double>> bestAPrioriTax = cooccurrenceService.getBestAPrioriTaxIdsForBestGeneCandidates(gm, null, null, parameterMap);
                Optional<Pair<String, Double>> singleBest = bestAPrioriTax.stream()
                        .sorted(Comparator.comparingDouble((Pair<String, Double> p) -> p.getRight()).reversed()).findFirst();
                if (singleBest.isPresent())
                    gm.setTaxonomyIds(List.of(singleBest.get().getLeft()));
            }
        }
    }

    /**
     * Sorts each mention into one of three cases. (1) It has a SPECIES_PREFIX occurrence for
     * gsTaxId: it gets gsTaxId. (2) It has a COMPOUND occurrence for gsTaxId and no prefix
     * anywhere, or it has neither prefix nor compound at all: it gets gsTaxId, or all of its
     * candidates if they are conjunctive and include gsTaxId. (3) Otherwise it is moved into new
     * per-tax-ID sets and removed from gs.
     */
    public void delegateGsTaxId(GeneSet gs, String gsTaxId, List<Collection<GeneMention>> newGeneSets) {
        // A gene set should, by definition, only contain gene mentions for which it holds that
        // (a) they all can have the same taxonomy ID.
        // (b) they refer to genes that can encode in sentences (usually, when there is compound in the sentence, all-encoding will not
        // make sense or is ambiguous)
        // (c) they refer to a an abbreviation and its corresponding long form

        // We now can delegate the tax ID to the singular gene mentions but there are two (potentially mutually exclusive) cases:
        // (a) The first case we consider is that only compounds and species prefix instances occur together in a gene set. We just
        // have to assign all mentions the resolved tax ID.
        // (b) The mentions can be partitioned into two disjoint subsets based on whether their occurrence type is pattern-based or
        // is not pattern-based.
        // We prioritize (a):
        Multimap<String, GeneMention> extractedGeneSets = HashMultimap.create();
        Iterator<GeneMention> iterator = gs.iterator();
        Set<Integer> toRemoveGeneHashes = new HashSet<>();
        while (iterator.hasNext()) {
            GeneMention gm = iterator.next();
            Multimap<String, GeneSpeciesOccurrence> taxonomyOcurrences = gm.getTaxonomyOccurrences();
            // get(gsTaxId) on the Multimap yields an empty collection when there is no entry, so a
            // mention without occurrences for gsTaxId fails this test instead of throwing.
            if (taxonomyOcurrences.get(gsTaxId).contains(GeneSpeciesOccurrence.SPECIES_PREFIX)) {
                gm.setTaxonomyIds(List.of(gsTaxId));
            } else if (taxonomyOcurrences.get(gsTaxId).contains(GeneSpeciesOccurrence.COMPOUND) && (!taxonomyOcurrences.containsValue(GeneSpeciesOccurrence.SPECIES_PREFIX))
                    || (!taxonomyOcurrences.values().contains(GeneSpeciesOccurrence.SPECIES_PREFIX) && !taxonomyOcurrences.values()
                    .contains(GeneSpeciesOccurrence.COMPOUND))) {
                if (gm.getTaxonomyCandidates().contains(gsTaxId) && gm.isTaxonomyCandidatesConjunctive()) {
                    gm.setTaxonomyIds(new ArrayList<>(gm.getTaxonomyCandidates()));
                } else {
                    gm.setTaxonomyIds(List.of(gsTaxId));
                }
            } else {
                // Sub-case (b)
                for (String taxId : taxonomyOcurrences.keySet()) {
                    if (taxonomyOcurrences.get(taxId).contains(GeneSpeciesOccurrence.SPECIES_PREFIX) || taxonomyOcurrences.get(taxId)
                            .contains(GeneSpeciesOccurrence.COMPOUND)) {
                        gm.setTaxonomyIds(List.of(taxId));
                        extractedGeneSets.put(taxId, gm);
                    }
                }
                // Removal is keyed on identity hash codes rather than equals, and is deferred to
                // the second loop below.
                toRemoveGeneHashes.add(System.identityHashCode(gm));
            }
        }

        // For sub-case (b), we create the new, smaller, gene sets and remove the elements which now lie in these sets
        // from the original gene set.
        for (String taxId : extractedGeneSets.keySet()) {
            // Each value is the Multimap's collection for that tax ID, handed to infer as a new
            // gene set.
            Collection<GeneMention> newGs = extractedGeneSets.get(taxId);
            newGeneSets.add(newGs);
        }
        // Drops the mentions marked in case (3) from the original set, so they belong only to
        // their new sets.
        Iterator<GeneMention> it = gs.iterator();
        while (it.hasNext()) {
            GeneMention gm = it.next();
            if (toRemoveGeneHashes.contains(System.identityHashCode(gm)))
                it.remove();
        }
    }

    /**
     * <p>
     * Extracts the tax IDs of the given species occurrence type and then selects the majority tax ID with the help of (maybe several)
     * tie breakers.
     * </p>
     *
     * @param gs
     * @param occurrenceType
     * @param taxIdsInGs     The set of present tax IDs in the gene set. Used as a criterion for whether the tiebreakers produced a tax ID
     *                       that is actually in the gene set or is an arbitrary other tax ID.
     * @param tieBreakers
     */
    public @Nullable String inferFromOccurrenceType(GeneSet gs, GeneSpeciesOccurrence occurrenceType, Set<String> taxIdsInGs, List<BiFunction<GeneSet, Set<String>, Optional<String>>> tieBreakers) {
        String gsTaxId = null;
        // Maps each tax ID to how often it occurs with this occurrence type in the set, and feeds
        // the majority vote below.
        Map<String, Integer> occurenceTypeTaxIdCounts = gs.getSpeciesOccurrenceCounts(occurrenceType);
        Set<String> majorityTaxIds = getMajorityTaxIds(occurenceTypeTaxIdCounts);
        if (majorityTaxIds.size() > 1) {
            // Same first-accepted-wins loop as in inferFromSingularAssignments: answers outside
            // taxIdsInGs are ignored.
            for (int i = 0; i < tieBreakers.size() && gsTaxId == null; i++) {
                BiFunction<GeneSet, Set<String>, Optional<String>> tiebreaker = tieBreakers.get(i);
                Optional<String> resolvedTaxIdOptional = tiebreaker.apply(gs, majorityTaxIds);
                if (resolvedTaxIdOptional.isPresent() && taxIdsInGs.contains(resolvedTaxIdOptional.get()))
                    gsTaxId = resolvedTaxIdOptional.get();
            }
        } else if (!majorityTaxIds.isEmpty()) {
            gsTaxId = majorityTaxIds.iterator().next();
        }
        return gsTaxId;
    }

    /**
     * Maps each configured rank to its parameter name, then reads ranks 1 to 4 in order to build
     * the list. A rank outside 1..4 drops that breaker, and two breakers with the same rank leave
     * only the one put later. For example, ranks acronym=1, majority synonym=2, highest score=3,
     * max pair=4 give that order.
     */
    private List<BiFunction<GeneSet, Set<String>, Optional<String>>> initTieBreakers(Parameters parameterMap) {
        // Prepare tiebreakers to resolve the majority vote ties for tax IDs
        Map<Integer, String> orderMap = new HashMap<>();
        orderMap.put(parameterMap.getInt(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAJORITYSYNONYM_RANK), Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAJORITYSYNONYM_RANK);
        orderMap.put(parameterMap.getInt(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAX_APRIORI_SYN_TAX_PAIR_RANK), Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAX_APRIORI_SYN_TAX_PAIR_RANK);
        orderMap.put(parameterMap.getInt(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_HIGHEST_GENESET_SCORE_RANK), Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_HIGHEST_GENESET_SCORE_RANK);
        orderMap.put(parameterMap.getInt(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_ACRONYM_LONGFORM_RANK), Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_ACRONYM_LONGFORM_RANK);
        log.debug("Using the following tie breaker order: {}", orderMap);
        // Matches the four breakers registered into orderMap above; ranks above this value are
        // never read.
        int numTieBreakers = 4;
        List<BiFunction<GeneSet, Set<String>, Optional<String>>> tiebreakers = new ArrayList<>(numTieBreakers);
        for (int i = 0; i < numTieBreakers; i++) {
            String tiebreakerName = orderMap.get(i + 1);
            if (tiebreakerName != null) {
                if (tiebreakerName.equals(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAJORITYSYNONYM_RANK)) {
                    // Only acts when the best-candidate synonyms of the members have a single most
                    // frequent synonym; it then asks the service for that synonym's best a priori
                    // tax ID among the tied IDs.
                    BiFunction<GeneSet, Set<String>, Optional<String>> tieBreaker = (gs, tiedTaxIds) -> {
                        Optional<String> majoritySynonym = getMajoritySynonym(gs);
                        if (majoritySynonym.isPresent()) {
                            Optional<Pair<String, Double>> bestAPrioriTaxId = cooccurrenceService.getBestAPrioriTaxId(majoritySynonym.get(), null, tiedTaxIds, parameterMap);
                            if (bestAPrioriTaxId.isPresent())
                                return Optional.of(bestAPrioriTaxId.get().getLeft());
                        }
                        return Optional.empty();
                    };
                    tiebreakers.add(tieBreaker);
                } else if (tiebreakerName.equals(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAX_APRIORI_SYN_TAX_PAIR_RANK)) {
                    // Here again, take a look at those full names that cooccur most with their respective taxonomy IDs
                    // and try to pick the taxonomy ID with the highest co-occurrence score. For example, assume "Danio rerio" is
                    // associated with "danio rerio" and "E. coli" is associated with "Escherichia coli". Now, if a gene set
                    // contains both "Danio rerio" and "E. coli", we try to pick the "Danio rerio" term because its a priori
                    // scored prefix is most frequent with its respective species and thus likely it doesn't belong to the species
                    // referred to by other names in the sentence (that e.g. have a lower a priori tax ID+synonym score).
                    BiFunction<GeneSet, Set<String>, Optional<String>> tieBreaker = (gs, tiedTaxIds) -> getMaxAPrioriTaxonomyAssignment(gs, tiedTaxIds, GeneSpeciesOccurrence.COMPOUND, parameterMap);
                    tiebreakers.add(tieBreaker);
                } else if (tiebreakerName.equals(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_HIGHEST_GENESET_SCORE_RANK)) {
                    BiFunction<GeneSet, Set<String>, Optional<String>> tieBreaker = (gs, tiedTaxIds) -> {
                        Optional<Pair<String, Double>> taxIdHighestScoredOnGeneSet = getTaxIdHighestScoredOnGeneSet(gs, tiedTaxIds, parameterMap);
                        if (taxIdHighestScoredOnGeneSet.isPresent())
                            return Optional.of(taxIdHighestScoredOnGeneSet.get().getLeft());
                        return Optional.empty();
                    };
                    tiebreakers.add(tieBreaker);
                } else if (tiebreakerName.equals(Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_ACRONYM_LONGFORM_RANK)) {
                    // Ignores the tied IDs; the callers' taxIdsInGs check is the only filter on
                    // its answer.
                    BiFunction<GeneSet, Set<String>, Optional<String>> tieBreaker = (gs, tiedTaxIds) -> getLongformTaxId(gs);
                    tiebreakers.add(tieBreaker);
                }
            }
        }
        return tiebreakers;
    }

    /**
     * Returns the sole taxonomy candidate of the first member, in set iteration order, that
     * overlaps an acronym long form and has exactly one candidate. Members with zero or several
     * candidates are skipped.
     */
    private Optional<String> getLongformTaxId(GeneSet geneSet) {
        for (GeneMention gm : geneSet) {
            GeneDocument document = gm.getGeneDocument();
            Optional<AcronymLongform> longformOpt = document.getOverlappingAcronymLongforms(gm.getOffsets()).stream().findAny();
            if (longformOpt.isPresent() && gm.getTaxonomyCandidates().size() == 1) {
                Optional<String> taxId = gm.getTaxonomyCandidates().stream().findAny();
                // Guarded because the message is built from the long form's text.
                if (log.isTraceEnabled())
                    log.trace("Got tax ID {} for long form {}", taxId.get(), longformOpt.get().getText());
                return taxId;
            }
        }
        return Optional.empty();
    }

    /**
     * For each tax ID, sums the service's scores over all members, restricted to that ID, and
     * keeps the strict maximum starting from 0. For example, A: 0.4+0.3=0.7 against B: 0.5 gives
     * (A, 0.7). Sums of zero or less never win, and on equal sums the first ID iterated is kept.
     */
    private Optional<Pair<String, Double>> getTaxIdHighestScoredOnGeneSet(GeneSet gs, Set<String> taxIds, Parameters parameterMap) {
        double highestScore = 0d;
        String bestTaxId = null;
        for (String taxId : taxIds) {
            // Get the sum of the a priori scores of this tax ID on the gene set
            double sum = gs.stream()
                    // get the set of tax-score pairs for the whole gene set
                    .flatMap(gm -> cooccurrenceService.getBestAPrioriTaxIdsForBestGeneCandidates(gm, null, Set.of(taxId), parameterMap).stream())
                    .mapToDouble(Pair::getRight).sum();
            if (sum > highestScore) {
                highestScore = sum;
                bestTaxId = taxId;
            }
        }
        Optional<Pair<String, Double>> stringDoublePair = bestTaxId != null ? Optional.of(new ImmutablePair<>(bestTaxId, highestScore)) : Optional.empty();
        if (stringDoublePair.isPresent())
            log.trace("Max a priori geneset scored tax ID: {} ({})", bestTaxId, highestScore);
        return stringDoublePair;
    }

    /**
     * <p>
     * Gets the highest scoring (in terms of a priori score) taxonomy assignment from the given gene set of all mentions that reference to
     * compounds or species prefixes.
     * </p>
     *
     * @param gs             The gene set to search for compound or species prefix instances and their combination with their
     *                       respective
     *                       taxonomy IDs and the latter's a priori scores.
     * @param tiedTaxIds     The taxonomy IDs to consider. (Because this method is used in the context of tie breaker where the tax IDs with
     *                       equal counts were already determined.)
     * @param occurrenceType The occurrences to analyze the gene set for.
     * @param parameterMap
     * @return The taxonomy ID having the highest a priori score regarding the compounds/species prefixes it occurs together with in the
     * gene set.
     */
    private Optional<String> getMaxAPrioriTaxonomyAssignment(GeneSet gs, Set<String> tiedTaxIds, GeneSpeciesOccurrence occurrenceType, Parameters parameterMap) {
        // Only members that carry this occurrence type are scored.
        Stream<GeneMention> gms = gs.getGeneMentionsWithSpeciesOccurrence(occurrenceType);
        Iterator<GeneMention> it = gms.iterator();
        Pair<String, Double> highestScoredTaxAssignment = null;
        // Search all occurrences in the gene set for the given occurrence type and take the best a priori scored assignment of the species it occurs with
        while (it.hasNext()) {
            GeneMention gm = it.next();
            // Get the respective tax ID for the compound/species prefix
            Optional<String> taxIdOpt = gm.getTaxonomyCandidateWithOccurrence(occurrenceType);
            // Throws when gs reports a member for this occurrence type but the member has no
            // candidate with it, which aborts the whole inference.
            if (taxIdOpt.isEmpty()) {
                // That should never happen...
                throw new IllegalStateException("A gene mentioned that was picked for having a taxonomy ID with occurrence type " + occurrenceType + " did not return a taxonomy ID for this occurrence type.");
            }
            Set<Pair<String, Double>> bestAPrioriTaxIdsForBestGeneCandidates = cooccurrenceService.getBestAPrioriTaxIdsForBestGeneCandidates(gm, null, tiedTaxIds, parameterMap);
            // iterate all tax ID - score pairs for the current gene
            for (Iterator<Pair<String, Double>> iterator = bestAPrioriTaxIdsForBestGeneCandidates.iterator(); iterator.hasNext(); ) {
                Pair<String, Double> pair = iterator.next();
                // The strict < keeps the first pair seen on equal scores, so ties follow the
                // stream and set iteration order.
                if (highestScoredTaxAssignment == null || highestScoredTaxAssignment.getRight() < pair.getRight()) {
                    highestScoredTaxAssignment = pair;
                }
            }
        }
        Optional<String> ret = highestScoredTaxAssignment != null ? Optional.of(highestScoredTaxAssignment.getLeft()) : Optional.empty();
        if (ret.isPresent()) {
            log.trace("Highest a priori scored tax-synonym pair has tax and score: {} ({})",
                    highestScoredTaxAssignment.getLeft(), highestScoredTaxAssignment.getRight());
        }
        return ret;
    }

    /**
     * Counts every best-candidate synonym over the chosen mentions and returns it only when it is
     * the unique maximum. For example, {"x","y"} and {"x"} give x=2 and y=1, so "x" is returned;
     * x=1 and y=1 returns empty, as does an empty set.
     */
    private Optional<String> getMajoritySynonym(GeneSet geneSet, @Nullable GeneSpeciesOccurrence occurrenceType) {
        // With a null occurrence type, all members are counted.
        Stream<GeneMention> genes = occurrenceType != null ? geneSet.getGeneMentionsWithSpeciesOccurrence(occurrenceType) : geneSet.stream();
        Multiset<String> countedSynonyms =
                genes
                .map(GeneMention::getAllBestCandidateSynonyms)
                .flatMap(Collection::stream)
                .collect(Collectors.toCollection(HashMultiset::create));
        // Streaming the multiset visits each copy, but count() gives the same total for every
        // copy, so max is the highest multiplicity.
        OptionalInt max = countedSynonyms.stream().mapToInt(countedSynonyms::count).max();
        if (max.isPresent()) {
            Set<String> majoritySynonyms = countedSynonyms.stream()
                    .filter(synonym -> countedSynonyms.count(synonym) == max.getAsInt())
                    .collect(Collectors.toSet());
            // Ties between synonyms return empty, so the majority-synonym tie breaker gives no
            // answer.
            if (majoritySynonyms.size() == 1) {
                return Optional.of(majoritySynonyms.stream().findAny().get());
            }
        }
        return Optional.empty();
    }

    private Optional<String> getMajoritySynonym(GeneSet geneSet) {
        return getMajoritySynonym(geneSet, null);
    }

    /**
     * <p>
     * Returns a set of the tax IDs that have the highest count (often there will be only one, but there may be more). Only those
     * taxonomy IDs with the highest abundance are returned. The method will return an empty set if the given map is empty.
     * </p>
     *
     * @param taxCounts A mapping from taxonomy IDs to whatever property is to have the majority.
     * @return The set of IDs with the highest count (if there are multiple) or the set of one ID that has the highest count.
     */
    private Set<String> getMajorityTaxIds(Map<String, Integer> taxCounts) {
        Set<String> ret = Collections.emptySet();
        Optional<Integer> max = taxCounts.values().stream().max(Integer::compareTo);
        if (max.isPresent()) {
            // Compares with equals rather than ==, so boxed counts above the Integer cache range
            // still match their maximum.
            ret = taxCounts.keySet().stream().filter(tax -> max.get().equals(taxCounts.get(tax))).collect(Collectors.toSet());
        }
        return ret;
    }
}
