package de.alsavan.geneexpbase.data;

import java.io.File;
import java.util.List;

/**
 * The PubTator files of a corpus and the kind of IDs its gold gene annotations carry: "gene" for
 * gene IDs or "taxonomy" for the taxonomy IDs of species corpora.
 */
public class DocumentSourceFiles {
    private final String goldIdType;
    private final List<File> files;

    public DocumentSourceFiles(String goldIdType, List<File> files) {
        this.goldIdType = goldIdType;
        this.files = files;
    }

    public String getGoldIdType() {
        return goldIdType;
    }

    public List<File> getFiles() {
        return files;
    }
}
