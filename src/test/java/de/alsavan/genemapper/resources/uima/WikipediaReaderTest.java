/*
 * Runs the WikipediaReader collection reader over a small test dump and compares the pages it
 * emits with fixed lists, each page turned into a string built from its JCas. The read helper
 * builds a reader description from alternating parameter names and values and maps every JCas it
 * yields through one of two functions: idTitleText for id, title and text, and spans for offsets.
 * The tests cover a plain and a two-stream bzip2 dump, cutting an excerpt with its header and
 * title spans, and filtering by a title whitelist and by a category tree.
 */
package de.alsavan.genemapper.resources.uima;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alsavan.jcore.types.Header;
import de.alsavan.jcore.types.wikipedia.Title;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.uima.fit.factory.CollectionReaderFactory;
import org.apache.uima.fit.pipeline.JCasIterable;
import org.apache.uima.fit.util.JCasUtil;
import org.apache.uima.jcas.JCas;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

// The reader keeps its category tree in a static field for the rest of the JVM, so the test
// giving a tree runs last.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WikipediaReaderTest {
    /**
     * Test dump read from a path relative to the working directory, so the tests expect to run
     * from the project root.
     */
    private static final String DUMP = "src/test/resources/wikipedia/dump.xml";

    /**
     * The parameters are name/value pairs handed straight to createReaderDescription. Pages come
     * back in the order the reader yields them. Each string is built inside the loop, before the
     * iterator moves on to the next document.
     */
    private static List<String> read(Function<JCas, String> page, Object... parameters) throws Exception {
        List<String> pages = new ArrayList<>();
        for (JCas jCas : new JCasIterable(CollectionReaderFactory.createReaderDescription(WikipediaReader.class, parameters)))
            pages.add(page.apply(jCas));
        return pages;
    }

    /**
     * Formats a page as "docId|title|text", for example "1|Aspirin|Acetylsalicylic acid is a
     * drug.". Both header values are looked up by feature base name rather than through typed
     * getters. selectSingle fails unless the CAS holds exactly one Header.
     */
    private static String idTitleText(JCas jCas) {
        Header header = JCasUtil.selectSingle(jCas, Header.class);
        return header.getFeatureValueAsString(header.getType().getFeatureByBaseName("docId")) + "|"
                + header.getFeatureValueAsString(header.getType().getFeatureByBaseName("title")) + "|" + jCas.getDocumentText();
    }

    /**
     * Formats a page as the text, the header's begin-end offsets and the joined covered text of
     * all Title annotations. When there is no Title the join is empty, which leaves "title " with
     * a trailing space.
     */
    private static String spans(JCas jCas) {
        Header header = JCasUtil.selectSingle(jCas, Header.class);
        return jCas.getDocumentText() + "|header " + header.getBegin() + "-" + header.getEnd() + "|title "
                + JCasUtil.select(jCas, Title.class).stream().map(Title::getCoveredText).collect(Collectors.joining());
    }

    @Test
    void readsArticlePagesOfPlainAndMultiStreamDump(@TempDir Path dir) throws Exception {
        List<String> pages = read(WikipediaReaderTest::idTitleText, WikipediaReader.PARAM_WIKIPEDIA_XML, DUMP);
        // The category page and the markup-only page are skipped.
        assertEquals(List.of("1|Aspirin|Acetylsalicylic acid is a drug.",
                "3|Insulin|Insulin is a peptide hormone made in the pancreas.",
                "5|Kinases|A kinase is an enzyme."), pages);

        // The first half and the second half of the file go into two separate bzip2 streams
        // written back to back, so the reader must decode both concatenated streams to match the
        // plain result. For a length of 101, the first stream gets bytes 0-49 and the second gets
        // the remaining 51, since length - length / 2 keeps the odd byte.
        byte[] xml = Files.readAllBytes(Path.of(DUMP));
        File bz2 = dir.resolve("dump.xml.bz2").toFile();
        try (OutputStream out = new FileOutputStream(bz2)) {
            out.write(bzip2(xml, 0, xml.length / 2));
            out.write(bzip2(xml, xml.length / 2, xml.length - xml.length / 2));
        }
        assertEquals(pages, read(WikipediaReaderTest::idTitleText, WikipediaReader.PARAM_WIKIPEDIA_XML, bz2.getPath()));
    }

    /**
     * Compresses one slice of data. Closing the compressor in the try block finishes the bzip2
     * stream before its bytes are taken; reading them any earlier would give an incomplete stream.
     */
    private static byte[] bzip2(byte[] data, int offset, int length) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = new BZip2CompressorOutputStream(bytes)) {
            out.write(data, offset, length);
        }
        return bytes.toByteArray();
    }

    @Test
    void cutsExcerptAndSpansPluralAndAbsentTitles() throws Exception {
        // PARAM_EXCERPT_LENGTH 20 cuts each text to 20 characters, which is why "A kinase is an
        // enzym" loses its last letter. The header offsets refer to this cut text:
        // "Acetylsalicylic" is 0-15 and "kinase" is 2-8.
        assertEquals(List.of(
                // "Aspirin" is absent from the text: no Title, the header spans the first word
                "Acetylsalicylic acid|header 0-15|title ",
                "Insulin is a peptide|header 0-7|title Insulin",
                // "Kinases" is found as "kinase"
                "A kinase is an enzym|header 2-8|title kinase"),
                read(WikipediaReaderTest::spans, WikipediaReader.PARAM_WIKIPEDIA_XML, DUMP, WikipediaReader.PARAM_EXCERPT_LENGTH, 20));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void filtersByTitleWhitelistAndCategoryTree() throws Exception {
        // Of the three article pages, only Insulin's title passes the whitelist file.
        assertEquals(List.of("3|Insulin|Insulin is a peptide hormone made in the pancreas."),
                read(WikipediaReaderTest::idTitleText, WikipediaReader.PARAM_WIKIPEDIA_XML, DUMP,
                        WikipediaReader.PARAM_TITLE_WHITELIST, "src/test/resources/wikipedia/whitelist.txt"));
        // Aspirin, the first page, has no path to Category:Biology; Kinases has one through a cycle.
        assertEquals(List.of("3|Insulin|Insulin is a peptide hormone made in the pancreas.", "5|Kinases|A kinase is an enzyme."),
                read(WikipediaReaderTest::idTitleText, WikipediaReader.PARAM_WIKIPEDIA_XML, DUMP,
                        WikipediaReader.PARAM_WIKIPEDIA_CATEGORY_TREE_PATH, "src/test/resources/wikipedia/categories.tsv"));
    }
}
