package de.alsavan.speciesassignment.spi;

import com.google.common.collect.Multimap;

import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;

/**
 * Adds the reference taxa, under which the gene records of a taxon are filed, to taxonomy
 * occurrences.
 */
public interface SpeciesReferenceMapper {
    /**
     * Puts the occurrences of each taxon that has a reference taxon also under that reference,
     * unless the reference already occurs.
     */
    void addReferences(Multimap<String, GeneSpeciesOccurrence> taxonomyOccurrences);
}
