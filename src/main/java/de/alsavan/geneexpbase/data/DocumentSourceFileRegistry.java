package de.alsavan.geneexpbase.data;

import java.nio.file.Path;
import java.util.List;

/**
 * The corpora the programs read, under "corpora" relative to the working directory.
 */
public class DocumentSourceFileRegistry {

    /**
     * The DECA species corpus: the gold file with texts and gene mentions annotated with their
     * species, and the file with the annotations of the text processing tools.
     */
    public static DocumentSourceFiles decaSpeciesCorpus() {
        return new DocumentSourceFiles("taxonomy", List.of(Path.of("corpora", "deca", "deca_gold.pubtator").toFile(),
                Path.of("corpora", "deca", "deca_annotations.pubtator").toFile()));
    }

    /**
     * The custom species corpus, in the files of the DECA layout.
     */
    public static DocumentSourceFiles speciesCustomCorpus() {
        return new DocumentSourceFiles("taxonomy", List.of(Path.of("corpora", "speciescustom", "speciescustom_gold.pubtator").toFile(),
                Path.of("corpora", "speciescustom", "speciescustom_annotations.pubtator").toFile()));
    }

    /**
     * The GNormPlus training corpus of the BioCreative II gene normalization task; its gold
     * genes carry gene IDs.
     */
    public static DocumentSourceFiles gnpBc2TrainCorpus() {
        return geneCorpus("gnpbc2train");
    }

    /**
     * The GNormPlus NLM-IAT gene corpus; its gold genes carry gene IDs.
     */
    public static DocumentSourceFiles gnpNlmiatCorpus() {
        return geneCorpus("gnpnlmiat");
    }

    private static DocumentSourceFiles geneCorpus(String name) {
        return new DocumentSourceFiles("gene", List.of(Path.of("corpora", name, name + "_gold.pubtator").toFile(),
                Path.of("corpora", name, name + "_annotations.pubtator").toFile()));
    }
}
