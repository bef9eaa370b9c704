package de.alsavan.speciesassignment.spi;

import de.alsavan.geneexpbase.genemodel.GeneDocument;

/**
 * Removes species evidence that must not lead to a species assignment.
 */
public interface SpeciesAssignmentFilter {
    /**
     * Removes the species mention candidates of the document that name no organism to assign.
     * Runs before the species hints are set.
     */
    void filterSpeciesMentions(GeneDocument document);

    /**
     * Removes from the taxonomy occurrences and candidates of the document's genes the taxonomy IDs
     * that no remaining species mention candidate supports. Runs after the species hints are set.
     */
    void filterAssignments(GeneDocument document);
}
