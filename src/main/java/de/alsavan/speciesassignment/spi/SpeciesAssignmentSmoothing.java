package de.alsavan.speciesassignment.spi;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;

/**
 * Makes the final taxonomy IDs of a document's genes more uniform; the last step of an
 * assignment.
 */
public interface SpeciesAssignmentSmoothing {
    void smooth(GeneDocument document, Parameters parameterMap);
}
