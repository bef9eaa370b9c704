/*
 * Guice module that wires candidate retrieval for species assignment. It binds CandidateRetrieval
 * as a singleton to SimpleCandidateRetrieval and the unqualified QueryGenerator to
 * SimpleGeneNameQueryGenerator, and it exposes an "IdInference"-named QueryGenerator that hands
 * back that same default generator.
 */
package de.alsavan.speciesassignment.ioc;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.speciesassignment.Configuration;
import de.alsavan.speciesassignment.candidateretrieval.CandidateSetterForSpeciesTagger;
import de.alsavan.speciesassignment.candidateretrieval.SimpleCandidateRetrieval;
import de.alsavan.speciesassignment.candidateretrieval.SimpleGeneNameQueryGenerator;

import javax.inject.Named;
import javax.inject.Singleton;

public class SpeciesAssignmentIndexModule extends AbstractModule {
    @Override
    protected void configure() {
        super.configure();

        bind(CandidateRetrieval.class).to(SimpleCandidateRetrieval.class).in(Singleton.class);
        bind(CandidateSetterForSpeciesTagger.class);
        bind(QueryGenerator.class).to(SimpleGeneNameQueryGenerator.class);
    }

    @Provides
    @Named("IdInference")
    QueryGenerator provideQueryGenerator4IdInference(Configuration configuration, QueryGenerator defaultQueryGenerator) {
        // The injected default generator is returned as is, so the "IdInference" qualifier and the
        // unqualified QueryGenerator both resolve to the SimpleGeneNameQueryGenerator binding.
        return defaultQueryGenerator;
    }

}
