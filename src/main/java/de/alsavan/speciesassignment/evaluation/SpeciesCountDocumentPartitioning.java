package de.alsavan.speciesassignment.evaluation;

import com.google.common.collect.Multiset;

import de.alsavan.geneexpbase.genemodel.GeneDocument;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeciesCountDocumentPartitioning {

    private final static Logger log = LoggerFactory.getLogger(SpeciesCountDocumentPartitioning.class);

    /**
     * Splits documents into numSplits partitions so that each taxonomy ID is spread across
     * partitions. Each document is assigned at most once, and documents without gold genes are
     * added round-robin at the end.
     */
    public static List<SpeciesCrossValPartition> partitionDocuments(Stream<GeneDocument> documents, int numSplits) {
        List<SpeciesCrossValPartition> partitioning = new ArrayList<>(numSplits);
        for (int i = 0; i < numSplits; i++) {
            partitioning.add(new SpeciesCrossValPartition());
        }

        List<SpeciesCountDocument> countDocs = documents.map(SpeciesCountDocument::new).collect(Collectors.toList());
        // For each taxonomy ID, determine the documents which can be annotated with it. The documents are
        // sorted starting with the document with the highest occurrence count of the target taxonomy id.
        Map<String, TreeSet<SpeciesCountDocument>> tax2docs = new HashMap<>();
        // distinct() adds a document once per taxonomy ID, but one document can sit in the sets of
        // several IDs, hence the assignedDocIds check when polling.
        countDocs.forEach(doc -> doc.getDocument().getGoldGenes().values().stream().flatMap(Collection::stream).map(gm -> gm.getIds().get(0)).distinct().forEach(tax ->
                tax2docs.compute(tax, (k, v) -> {
                    // Reversed order makes pollFirst return the document with the highest count
                    // for this ID, with ties broken by descending document ID. Documents with
                    // equal ID and count would collapse into one set entry.
                    return v != null ? v : new TreeSet<>(Comparator.comparingInt((SpeciesCountDocument d) -> d.getCount(tax)).thenComparing(d -> d.getId()).reversed());
                }).add(doc)));
        Set<String> assignedDocIds = new HashSet<>();
        int docNum = 0;
        Predicate<Map<String, TreeSet<SpeciesCountDocument>>> notEmptyFunc =
                docs -> docs.values().stream().anyMatch(Predicate.not(Collection::isEmpty));
        Set<String> allTaxIds = countDocs.stream().map(SpeciesCountDocument::getTaxCounts).map(Multiset::elementSet).flatMap(Collection::stream).collect(Collectors.toSet());
        // Runs until every per-tax set is drained. Documents already assigned elsewhere stay in
        // other sets until they are polled and skipped.
        while (notEmptyFunc.test(tax2docs)) {
            // Round-robin over partitions: document number 5 with 3 splits goes to partition 2.
            // Each pass assigns at most one document.
            int splitNum = docNum % numSplits;
            SpeciesCrossValPartition partition = partitioning.get(splitNum);

            // If this partition is empty, it has not seen any documents yet. Set some documents here to avoid
            // that species occurrences are not evaluated in any partition.
            if (partition.isEmpty()) {
                addAnyDocumentToPartition(tax2docs, assignedDocIds, partition);
            } else {
                // this partition already has some documents. we try to get a document for the tax IDs that
                // are missing or have the lowest counts in this fold.
                Queue<String> taxesOrderedByFrequency = partition.getTaxesOrderedByFrequency(allTaxIds);
                // If we cannot get a document at this time (should have been included in a previous partition), we try to get another one.
                while (!taxesOrderedByFrequency.isEmpty() && !assignNextAvailableDocument4Tax(tax2docs, assignedDocIds, partition, taxesOrderedByFrequency.poll())) {
                }
            }

            ++docNum;
        }
        // In the end, distribute the documents without any species entities round-robin over the partitions.
        int i = 0;
        // Documents with no gold genes never entered tax2docs; with 3 splits, four such documents
        // go to partitions 0, 1, 2, 0.
        for (SpeciesCountDocument emptyDoc : (Iterable<SpeciesCountDocument>) () -> countDocs.stream().filter(cd -> cd.getDocument().getGoldGenes().isEmpty()).iterator()) {
            int index = i % numSplits;
            partitioning.get(index).add(emptyDoc);
            ++i;
        }

        log.debug("Partitioned {} documents into {} partitions. Size distribution: {}", partitioning.stream().mapToInt(Collection::size).sum(), partitioning.size(), partitioning.stream().map(Collection::size).map(String::valueOf).collect(Collectors.joining(", ")));
        return partitioning;
    }

    private static void addAnyDocumentToPartition(Map<String, TreeSet<SpeciesCountDocument>> tax2docs, Set<String> assignedDocIds, SpeciesCrossValPartition partition) {
        // HashMap key order, so the taxonomy ID that supplies the document is arbitrary.
        Queue<String> allTax = new ArrayDeque<>(tax2docs.keySet());
        // We keep polling documents for the tax IDs in any order until we found one that has not yet been assigned
        // to any partition.
        while (!allTax.isEmpty() && !assignNextAvailableDocument4Tax(tax2docs, assignedDocIds, partition, allTax.poll()))
            ;
    }

    /**
     * Assigns one not-yet-assigned document for tax and returns true, or returns false once that
     * tax's set is exhausted. Polled documents leave the set either way.
     */
    private static boolean assignNextAvailableDocument4Tax(Map<String, TreeSet<SpeciesCountDocument>> tax2docs, Set<String> assignedDocIds, SpeciesCrossValPartition partition, String tax) {
        // First find a document that is not yet assigned to a fold. There might be documents that have already
        // been assigned because there might be a lot of species entity occurrences for a different tax ID.
        SpeciesCountDocument document = tax2docs.get(tax).pollFirst();
        // The add both tests and marks the document ID, so documents already in another partition
        // are dropped here.
        while (document != null && !assignedDocIds.add(document.getId()))
            document = tax2docs.get(tax).pollFirst();
        if (document != null) {
            partition.add(document);
            assignedDocIds.add(document.getId());
            return true;
        }
        return false;
    }
}
