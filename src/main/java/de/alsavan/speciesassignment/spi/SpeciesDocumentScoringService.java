package de.alsavan.speciesassignment.spi;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;

import java.util.Map;

/**
 * Scores the species of a document by their mentions and their overall frequency.
 */
public interface SpeciesDocumentScoringService {
    /**
     * @return Taxonomy ID to its score in the document; human (9606) with score 1 if the document
     * has no species mentions.
     */
    Map<String, Double> computeTaxDocScores(GeneDocument document, Parameters parameterMap);

    /**
     * @return The overall frequency of the taxon, 0 if it is unknown.
     */
    double getTaxFrequency(String taxId);

    /**
     * @return Whether the taxon is a virus whose mention points to a human context.
     */
    boolean humanIndicatingVirusTaxIdsContain(String taxId);
}
