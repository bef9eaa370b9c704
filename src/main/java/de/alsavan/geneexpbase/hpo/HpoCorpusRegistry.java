package de.alsavan.geneexpbase.hpo;

import de.alsavan.geneexpbase.data.DocumentSourceFileRegistry;

/**
 * The corpora of the optimization routes. Their names are the first part of the instance names.
 */
public class HpoCorpusRegistry {

    public static HpoInstance deca() {
        return new HpoInstance("deca", "all", DocumentSourceFileRegistry.decaSpeciesCorpus());
    }

    public static HpoInstance speciesCustom() {
        return new HpoInstance("speciescustom", "all", DocumentSourceFileRegistry.speciesCustomCorpus());
    }

    public static HpoInstance gnpBc2Train() {
        return new HpoInstance("gnpbc2train", "all", DocumentSourceFileRegistry.gnpBc2TrainCorpus());
    }

    public static HpoInstance gnpNlmiat() {
        return new HpoInstance("gnpnlmiat", "all", DocumentSourceFileRegistry.gnpNlmiatCorpus());
    }
}
