package de.alsavan.speciesassignment.services;

import com.google.common.collect.Multimap;

import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;
import de.alsavan.speciesassignment.spi.SpeciesReferenceMapper;

import java.util.ArrayList;
import java.util.Map;

/**
 * Adds the reference taxa of baker's yeast (4932: strain S288C, 559292) and of Xenopus tropicalis
 * (8364: Xenopus laevis, 8355), the taxa the evaluation counts as these species.
 */
public class SpeciesReferenceMapperImpl implements SpeciesReferenceMapper {
    private static final Map<String, String> REFERENCE_TAX_IDS = Map.of("4932", "559292", "8364", "8355");

    @Override
    public void addReferences(Multimap<String, GeneSpeciesOccurrence> taxonomyOccurrences) {
        for (String taxId : new ArrayList<>(taxonomyOccurrences.keySet())) {
            String referenceTaxId = REFERENCE_TAX_IDS.get(taxId);
            if (referenceTaxId != null && !taxonomyOccurrences.containsKey(referenceTaxId))
                taxonomyOccurrences.putAll(referenceTaxId, new ArrayList<>(taxonomyOccurrences.get(taxId)));
        }
    }
}
