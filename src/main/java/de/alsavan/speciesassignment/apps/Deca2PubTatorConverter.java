/*
 * Loads the DECA species corpus through a Guice-built DocumentLoader and prints each document's
 * PubTator text to standard output. The configuration path is relative, so the program must start
 * in a working directory that contains the nni folder.
 */
package de.alsavan.speciesassignment.apps;

import com.google.inject.Guice;
import com.google.inject.Injector;

import de.alsavan.gene.candidateretrieval.ioc.IndexModule;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.data.DocumentLoader;
import de.alsavan.geneexpbase.data.DocumentLoadingException;
import de.alsavan.geneexpbase.data.DocumentSourceFileRegistry;
import de.alsavan.geneexpbase.data.DocumentSourceFiles;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.ioc.BaseModule;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;

/**
 * <p>
 * Converts the DECA species corpus to the PubTator format and prints it to standard output.
 * </p>
 */
public class Deca2PubTatorConverter {



    public static void main(String args[]) throws IOException, DocumentLoadingException {


        Configuration configuration = new Configuration(Path.of("nni", "species_assignment.properties").toFile());

        // Both modules receive the same Configuration instance; the DocumentLoader and whatever it
        // depends on are taken from this injector rather than built by hand.
        Injector injector = Guice.createInjector(new BaseModule(configuration), new IndexModule(configuration));
        DocumentLoader documentLoader = injector.getInstance(DocumentLoader.class);

        DocumentSourceFiles decaSpeciesCorpus = DocumentSourceFileRegistry.decaSpeciesCorpus();
        Iterator<GeneDocument> docIt = documentLoader.getDocuments(decaSpeciesCorpus).iterator();
        while (docIt.hasNext()){
            GeneDocument doc = docIt.next();
            // println adds a line break after each document's PubTator string, so consecutive
            // documents are separated by at least one newline.
            System.out.println(doc.getPubTatorString());
        }


    }


}
