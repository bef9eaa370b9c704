package de.alsavan.genemapper.disambig;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;

/**
 * The Lucene index named by the setting "semantic_index". It is opened when the ranker is built;
 * nothing reads it yet.
 */
public class SemanticContextIndex implements SemanticIndex {
    private final DirectoryReader indexReader;

    public SemanticContextIndex(File indexDirectory) throws IOException {
        indexReader = DirectoryReader.open(FSDirectory.open(indexDirectory.toPath()));
    }
}
