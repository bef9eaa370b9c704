package de.alsavan.speciesassignment.services;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;
import de.alsavan.speciesassignment.spi.SpeciesAssignmentSmoothing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Range;

/**
 * Gives the genes of a sentence the taxonomy ID assigned most often in the sentence. Genes with a
 * species prefix or a compound species keep their IDs, and so do all genes of a sentence without
 * a single most frequent ID. No parameters are read.
 */
public class SpeciesAssignmentSentenceSmoothing implements SpeciesAssignmentSmoothing {

    @Override
    public void smooth(GeneDocument document, Parameters parameterMap) {
        Map<Range<Integer>, List<GeneMention>> sentenceGenes = new LinkedHashMap<>();
        for (GeneMention gm : document.getGenesIterable()) {
            Range<Integer> sentence = document.getOverlappingSentence(gm);
            if (sentence != null)
                sentenceGenes.computeIfAbsent(sentence, s -> new ArrayList<>()).add(gm);
        }
        for (List<GeneMention> genes : sentenceGenes.values()) {
            Map<String, Long> taxCounts = genes.stream().flatMap(gm -> gm.getTaxonomyIds().stream()).collect(Collectors.groupingBy(taxId -> taxId, Collectors.counting()));
            long maxCount = taxCounts.values().stream().mapToLong(Long::longValue).max().orElse(0);
            List<String> majorityTaxIds = taxCounts.keySet().stream().filter(taxId -> taxCounts.get(taxId) == maxCount).collect(Collectors.toList());
            if (majorityTaxIds.size() != 1)
                continue;
            for (GeneMention gm : genes) {
                Collection<GeneSpeciesOccurrence> occurrences = gm.getTaxonomyOccurrences().values();
                if (!occurrences.contains(GeneSpeciesOccurrence.SPECIES_PREFIX) && !occurrences.contains(GeneSpeciesOccurrence.COMPOUND))
                    gm.setTaxonomyIds(majorityTaxIds);
            }
        }
    }
}
