/*
 * Guice module that assembles the species assignment services from a base configuration. It wraps
 * the given configuration in the species-assignment Configuration and binds the service interfaces
 * to their implementations, four of them as singletons. GNormPlusGeneSpeciesExtendedAssigner
 * serves as the GeneSpeciesAssigner, and BaseModule is installed with the same configuration.
 * Provider methods supply the synonym co-occurrence file, the taxonomy frequency file name and the
 * optional ML model file.
 */
package de.alsavan.speciesassignment.ioc;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.ioc.BaseModule;
import de.alsavan.speciesassignment.GNormPlusGeneSpeciesExtendedAssigner;
import de.alsavan.speciesassignment.GeneSpeciesAssigner;
import de.alsavan.speciesassignment.candidateretrieval.CandidateSetterForSpeciesTagger;
import de.alsavan.speciesassignment.mlcandidateranker.SpeciesInstanceTools;
import de.alsavan.speciesassignment.services.SpeciesAssignmentFilterImpl;
import de.alsavan.speciesassignment.services.SpeciesAssignmentSentenceSmoothing;
import de.alsavan.speciesassignment.services.SpeciesDocumentScoringServiceImpl;
import de.alsavan.speciesassignment.services.SpeciesReferenceMapperImpl;
import de.alsavan.speciesassignment.services.SynonymSpeciesCooccurrenceServiceImpl;
import de.alsavan.speciesassignment.spi.SpeciesAssignmentFilter;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SpeciesReferenceMapper;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.io.File;
import java.nio.file.Path;

import javax.inject.Named;
import javax.inject.Singleton;

public class SpeciesAssignmentModule extends AbstractModule {

    private final Configuration configuration;

    public SpeciesAssignmentModule(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        super.configure();

        // One wrapper instance is created when configure runs, and every injection of the
        // species-assignment Configuration receives it, including
        // provideMlSpeciesAssignerModelFile.
        bind(de.alsavan.speciesassignment.Configuration.class).toInstance(new de.alsavan.speciesassignment.Configuration(configuration));
        bind(SynonymSpeciesCooccurrenceService.class).to(SynonymSpeciesCooccurrenceServiceImpl.class).in(Singleton.class);
        bind(SpeciesDocumentScoringService.class).to(SpeciesDocumentScoringServiceImpl.class).in(Singleton.class);
        bind(SpeciesAssignmentFilter.class).to(SpeciesAssignmentFilterImpl.class).in(Singleton.class);
        bind(SpeciesReferenceMapper.class).to(SpeciesReferenceMapperImpl.class).in(Singleton.class);
        bind(SpeciesAssignmentSentenceSmoothing.class);
        bind(GeneSpeciesAssigner.class).to(GNormPlusGeneSpeciesExtendedAssigner.class);
        bind(CandidateSetterForSpeciesTagger.class);
        bind(SpeciesInstanceTools.class);

        // BaseModule gets the same configuration object, so any injector built from this module
        // also contains the base bindings.
        install(new BaseModule(configuration));
    }

    @Provides
    @Named("synonymSpeciesOccurrencesFile")
    File provideSynonymSpeciesCooccurrenceFile() {
        // The leading slash makes this an absolute path at the file-system root, independent of
        // the working directory.
        return Path.of("/synonym_species_occurrences.tsv.gz").toFile();
    }

    /**
     * This binding has no qualifier, so every unqualified String injection point in the injector
     * receives this file name.
     */
    @Provides
    String provideTaxFrequencyFileLocation() {
        return "taxonomy_freq_gnormplus.txt";
    }

    @Provides
    @Named("mlSpeciesAssignerModelFile")
    File provideMlSpeciesAssignerModelFile(de.alsavan.speciesassignment.Configuration configuration) {
        // The setting is read under species_assignment and model, with null as the default, and
        // the cast assumes it is stored as a String. A missing, empty or whitespace-only value
        // yields null, and Guice only accepts a null from a provider at an injection point marked
        // @Nullable.
        String path = (String) configuration.getOrDefault(de.alsavan.speciesassignment.Configuration.dot("species_assignment", "model"), null);
        if (path != null && !path.isBlank())
            return new File(path);
        else
            return null;
    }

}
