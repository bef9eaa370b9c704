package de.alsavan.speciesassignment.mlcandidateranker;

import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import javax.inject.Inject;

/**
 * Creates the instances of the learned species assignment with the scoring services. So far only
 * its construction is here, which SpeciesAssignmentModule binds; the members building instances
 * come with the learned species assigner.
 */
public class SpeciesInstanceTools {
    private final SpeciesDocumentScoringService documentScoringService;
    private final SynonymSpeciesCooccurrenceService cooccurrenceService;

    @Inject
    public SpeciesInstanceTools(SpeciesDocumentScoringService documentScoringService, SynonymSpeciesCooccurrenceService cooccurrenceService) {
        this.documentScoringService = documentScoringService;
        this.cooccurrenceService = cooccurrenceService;
    }
}
