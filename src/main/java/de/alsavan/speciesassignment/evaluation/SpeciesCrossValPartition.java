package de.alsavan.speciesassignment.evaluation;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Document list that also keeps the summed taxonomy ID counts of its members. Only documents added
 * through add(SpeciesCountDocument) are counted; other ArrayList mutators leave the counts
 * unchanged.
 */
public class SpeciesCrossValPartition extends ArrayList<SpeciesCountDocument> {

    private final Multiset<String> taxIdCounts = HashMultiset.create();

    @Override
    public boolean add(SpeciesCountDocument geneDocument) {
        // A document with A twice and B once raises this partition's A count by 2 and its B count
        // by 1.
        taxIdCounts.addAll(geneDocument.getTaxCounts());
        return super.add(geneDocument);
    }

    /**
     * Returns all tax IDs ordered for document assignment. We want to order the species by
     * their frequency in order to assign new documents to this fold that can be annotated with the tax ID with the lowest
     * count first to keep the species ID distribution similar between the folds.
     * The assignments are supposed to be done in the following steps:
     * <ol>
     *     <li>Get the tax IDs ordered as returned by this method.</li>
     *     <li>Poll the first document for the tax ID that is not yet assigned to any Fold.</li>
     *     <li>Assign the document to this fold.</li>
     * </ol>
     *
     * @param allTaxIds All tax IDs used by all documents.
     * @return The tax IDs not yet used by this fold, followed by the tax IDs of this fold ordered by ascending frequency.
     */
    public Deque<String> getTaxesOrderedByFrequency(Set<String> allTaxIds) {
        // Unseen IDs follow the iteration order of allTaxIds, which is a set.
        List<String> unseenTaxes = allTaxIds.stream().filter(Predicate.not(taxIdCounts::contains)).collect(Collectors.toList());
        Deque<String> taxes = new ArrayDeque<>();
        // First push the tax IDs that are currently not represented in this fold; thus, documents for those will be chosen first.
        taxes.addAll(unseenTaxes);
        // Then append the tax IDs of this fold in ascending order of their frequency.
        taxIdCounts.elementSet().stream().sorted(Comparator.comparingInt(taxIdCounts::count)).forEach(taxes::add);
        return taxes;
    }

    public Multiset<String> getTaxIdCounts() {
        return taxIdCounts;
    }
}
