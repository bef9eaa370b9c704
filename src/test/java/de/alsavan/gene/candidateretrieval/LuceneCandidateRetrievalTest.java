/*
 * Builds a small Lucene gene record index in a temporary directory and gets a CandidateRetrieval
 * from Guice with the index path set in the configuration. It then checks that the candidates for
 * one mention are limited to the requested taxon, ranked, and marked as exact or partial matches.
 * Names are written in a spaced form such as "p 53", and the test expects the mention "p53" to
 * match that form exactly.
 */
package de.alsavan.gene.candidateretrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;

import de.alsavan.gene.candidateretrieval.ioc.IndexModule;
import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.ioc.BaseModule;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Range;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LuceneCandidateRetrievalTest {
    @TempDir
    Path indexDir;

    /**
     * Writes a record the way the retrieval reads it: gene ID and taxonomy ID as stored fields,
     * each name whole in the exact field, and each space-separated piece of the name as its own
     * unstored term in the tokenized field. StringField is not analyzed, so each value becomes a
     * single term.
     */
    private static Document record(String geneId, String taxId, String symbol, String... synonyms) {
        Document doc = new Document();
        doc.add(new StringField(LuceneCandidateRetrieval.GENE_ID, geneId, Field.Store.YES));
        doc.add(new StringField(LuceneCandidateRetrieval.TAX_ID, taxId, Field.Store.YES));
        doc.add(new StringField(LuceneCandidateRetrieval.SYMBOL + LuceneCandidateRetrieval.EXACT_SUFFIX, symbol, Field.Store.YES));
        for (String token : symbol.split(" "))
            doc.add(new StringField(LuceneCandidateRetrieval.SYMBOL + LuceneCandidateRetrieval.TOKENIZED_SUFFIX, token, Field.Store.NO));
        for (String synonym : synonyms) {
            doc.add(new StringField(LuceneCandidateRetrieval.SYNONYMS + LuceneCandidateRetrieval.EXACT_SUFFIX, synonym, Field.Store.YES));
            for (String token : synonym.split(" "))
                doc.add(new StringField(LuceneCandidateRetrieval.SYNONYMS + LuceneCandidateRetrieval.TOKENIZED_SUFFIX, token, Field.Store.NO));
        }
        return doc;
    }

    @Test
    void candidatesForOneTaxonomyIdComeRankedWithExactMatchesMarked() throws Exception {
        // Closing the writer at the end of the try block commits the records before the retrieval
        // opens the index.
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(indexDir), new IndexWriterConfig())) {
            writer.addDocument(record("4193", "9606", "mdm 2", "p 53 binding protein"));
            writer.addDocument(record("7157", "9606", "tp 53", "p 53", "tumor protein p 53"));
            // The mouse record shares the synonym "p 53" with 7157, so the taxon filter alone is
            // what must keep it out.
            writer.addDocument(record("22059", "10090", "trp 53", "p 53"));
        }
        // The "gene_record_index" key points the index module at the temporary directory.
        Configuration configuration = new Configuration("gene_record_index", indexDir.toString());
        CandidateRetrieval retrieval = Guice.createInjector(new BaseModule(configuration), new IndexModule(configuration)).getInstance(CandidateRetrieval.class);
        GeneMention gm = new GeneMention("p53", Range.between(0, 3), "doc", GeneMention.GeneTagger.GOLD, null, new TermNormalizer());

        // Only taxon 9606 is requested, so 22059 of taxon 10090 must not appear.
        List<SynHit> candidates = retrieval.getCandidates(gm, Collections.emptySet(), Set.of("9606"), LuceneCandidateRetrieval.GENE_RECORDS_CNF);

        // 7157 matches a whole synonym and ranks first; 4193 is found only through the tokens of
        // "p 53 binding protein".
        assertEquals(List.of("7157", "4193"), candidates.stream().map(SynHit::getId).collect(Collectors.toList()));
        assertEquals(List.of(true, false), candidates.stream().map(SynHit::isExactMatch).collect(Collectors.toList()));
        assertEquals(List.of("p 53", "p 53 binding protein"), candidates.stream().map(SynHit::getSynonym).collect(Collectors.toList()));
        assertEquals(Set.of("9606"), candidates.stream().map(SynHit::getTaxId).collect(Collectors.toSet()));
        // The hit carries the record's symbol only after a cast to GeneRecordHit.
        assertEquals("tp 53", ((GeneRecordHit) candidates.get(0)).getSymbol());
    }
}
