package de.alsavan.gene.candidateretrieval.ioc;

import com.google.inject.AbstractModule;

import de.alsavan.gene.candidateretrieval.CandidateRetrieval;
import de.alsavan.gene.candidateretrieval.LuceneCandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.configuration.Configuration;

import javax.inject.Singleton;

/**
 * Binds candidate retrieval from the gene record index. The index is opened when the retrieval is
 * first needed. Install together with {@link de.alsavan.geneexpbase.ioc.BaseModule}, which binds
 * the configuration.
 */
public class IndexModule extends AbstractModule {

    public IndexModule(Configuration configuration) {
    }

    @Override
    protected void configure() {
        bind(LuceneCandidateRetrieval.class).in(Singleton.class);
        bind(CandidateRetrieval.class).to(LuceneCandidateRetrieval.class);
        bind(de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval.class).to(LuceneCandidateRetrieval.class);
        bind(QueryGenerator.class).toInstance(LuceneCandidateRetrieval.GENE_RECORDS_CNF);
    }
}
