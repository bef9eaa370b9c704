/*
 * Builds a small Lucene index of context items in a temporary directory and queries it through
 * ContextItemsIndex. Each item is one document with a stored gene id and a single text field. The
 * writer is closed before ContextItemsIndex opens the directory. Scores come back per requested
 * gene as the best score of its items in the searched field, together with that item's text.
 */
package de.alsavan.genemapper.disambig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alsavan.genemapper.Configuration;
import de.alsavan.genemapper.utils.ContextUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContextItemsIndexTest {
    @TempDir
    Path indexDir;

    /**
     * StringField indexes the gene id as one untokenized term, so it matches only as a whole.
     * TextField is analyzed, so single query words can hit words inside the item.
     */
    private static Document item(String geneId, String field, String text) {
        Document doc = new Document();
        doc.add(new StringField(ContextItemsIndex.GENE_ID, geneId, Field.Store.YES));
        doc.add(new TextField(field, text, Field.Store.YES));
        return doc;
    }

    @Test
    void everyRequestedGeneGetsTheScoreOfItsBestMatchingItem() throws Exception {
        // Closing the writer at the end of the try block commits the five documents, which must
        // happen before the index is opened.
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(indexDir), new IndexWriterConfig())) {
            writer.addDocument(item("7157", ContextItemsIndex.GENERIF, "Insulin levels were measured."));
            writer.addDocument(item("7157", ContextItemsIndex.GENERIF, "MDM2 ubiquitinates p53 for degradation."));
            writer.addDocument(item("7157", ContextItemsIndex.DESCRIPTION, "tumor protein p53"));
            writer.addDocument(item("3630", ContextItemsIndex.GENERIF, "Insulin secretion of beta cells."));
            writer.addDocument(item("3630", ContextItemsIndex.SUMMARY, "p53 MDM2 degradation"));
        }
        ContextItemsIndex index = new ContextItemsIndex(new Configuration(Configuration.CONTEXT_ITEMS_INDEX, indexDir.toString()));

        // Only GeneRIF items are searched. Gene 3630's GeneRIF shares no query word, since its
        // matching words sit in its summary, and gene 4193 has no items at all. Both still get an
        // entry of 0 and null, and 7157's MDM2 item beats its insulin item.
        Map<String, Pair<Double, String>> scores = index.getContextItemScores(Set.of("7157", "3630", "4193"),
                ContextUtils.makeContextQuery("p53 degradation, MDM2", ContextItemsIndex.GENERIF), ContextItemsIndex.GENERIF, true);

        assertEquals(Set.of("7157", "3630", "4193"), scores.keySet());
        assertTrue(scores.get("7157").getLeft() > 0);
        assertEquals("MDM2 ubiquitinates p53 for degradation.", scores.get("7157").getRight());
        assertEquals(Pair.of(0d, null), scores.get("3630"));
        assertEquals(Pair.of(0d, null), scores.get("4193"));
        assertEquals(List.of("tumor protein p53"), index.getContextItems("7157", ContextItemsIndex.DESCRIPTION));
    }
}
