package de.alsavan.geneexpbase.ioc;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import de.alsavan.geneexpbase.configuration.Configuration;

import java.io.File;

import javax.annotation.Nullable;
import javax.inject.Named;

/**
 * Binds the base configuration and the services every part of the application uses.
 */
public class BaseModule extends AbstractModule {
    private final Configuration configuration;

    public BaseModule(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        bind(Configuration.class).toInstance(configuration);
    }

    /**
     * @return The NCBI gene orthologs file named by the setting "gene_orthologs", null if unset.
     */
    @Provides
    @Named("gene_orthologs")
    @Nullable
    File provideGeneOrthologsFile() {
        String path = configuration.getProperty("gene_orthologs");
        return path != null ? new File(path) : null;
    }
}
