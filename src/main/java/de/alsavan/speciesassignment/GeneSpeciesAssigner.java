package de.alsavan.speciesassignment;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;

/**
 * Implementations assign taxonomy IDs to the gene mentions of a GeneDocument.
 */
public interface GeneSpeciesAssigner {
    public void assign(GeneDocument document, Parameters parameterMap) throws SpeciesAssignmentException;
    void setSpeciesHints(GeneMention gm, Parameters parameterMap);
    public void shutdown();

    /**
     * Assigns species to the genes of the document without externally given parameters. Implementations that
     * require parameters may reject this call.
     *
     * @param document
     */
    public void assign(GeneDocument document) throws SpeciesAssignmentException;

    /**
     * Default species candidates assignment procedure that sets the species hints on all gene mentions of the
     * document and marks the species candidates as assigned.
     *
     * @param parameterMap
     * @param geneDocument
     */
    default void setSpeciesHints(Parameters parameterMap, GeneDocument geneDocument) {
        assert this != null : "No species assigner set.";

        // Hints must be set on every gene before the state is added, since assigners check
        // SPECIES_CANDIDATES_ASSIGNED before assigning.
        geneDocument.getGenes().forEach(gm -> setSpeciesHints(gm, parameterMap));
        geneDocument.addState(GeneDocument.State.SPECIES_CANDIDATES_ASSIGNED);
    }

    /**
     * Invokes {@link #setSpeciesHints(Parameters, GeneDocument)} with <code>null</code> parameters.
     *
     * @param geneDocument
     */
    default void setSpeciesHints(GeneDocument geneDocument) {
        // Each gene's hints are then set with null parameters.
        setSpeciesHints(null, geneDocument);
    }
}
