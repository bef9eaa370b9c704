package de.alsavan.genemapper.ioc;

import com.google.inject.AbstractModule;

import de.alsavan.gene.candidateretrieval.ioc.IndexModule;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.genemapper.disambig.ContextItemsIndex;
import de.alsavan.speciesassignment.ioc.SpeciesAssignmentModule;

import javax.inject.Singleton;

/**
 * Wires the gene mapping around one base configuration: the gene mapper configuration, the
 * species assignment (which brings the base module) and the gene record index.
 */
public class GeneMappingModule extends AbstractModule {
    private final Configuration configuration;

    public GeneMappingModule(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        bind(de.alsavan.genemapper.Configuration.class).toInstance(new de.alsavan.genemapper.Configuration(configuration));
        bind(ContextItemsIndex.class).in(Singleton.class);
        install(new SpeciesAssignmentModule(configuration));
        install(new IndexModule(configuration));
    }
}
