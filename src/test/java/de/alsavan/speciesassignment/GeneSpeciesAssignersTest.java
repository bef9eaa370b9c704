/*
 * Builds a six-record Lucene gene index in a class-wide temporary directory and a Guice injector
 * over it. It then loads a PubTator test corpus and attaches candidates without a taxonomy
 * restriction to every gene mention, all once before the tests. Each test runs a species assigner,
 * the document scoring service or the compatible taxonomy filter with the shipped properties,
 * overridden per test, and compares the taxonomy ids or scores. The assign helper runs the
 * assigner on a new GeneDocument built from each shared document and renders the genes of all
 * documents as one string.
 */
package de.alsavan.speciesassignment;

import static de.alsavan.speciesassignment.Configuration.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;
import com.google.inject.Injector;

import de.alsavan.gene.candidateretrieval.LuceneCandidateRetrieval;
import de.alsavan.gene.candidateretrieval.ioc.IndexModule;
import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.data.DocumentLoader;
import de.alsavan.geneexpbase.data.DocumentSourceFiles;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.MentionMappingResult;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;
import de.alsavan.speciesassignment.ioc.SpeciesAssignmentModule;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Range;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rule-based assigners with the injector of the optimization route, the shipped settings, a
 * tiny gene record index and the frequency and synonym occurrence files of the test resources.
 */
class GeneSpeciesAssignersTest {
    /**
     * Because this field is static, JUnit creates the directory once for the whole class, before
     * setUp writes the index into it.
     */
    @TempDir
    static Path indexDir;
    static Injector injector;
    static List<GeneDocument> documents;

    /**
     * Builds one gene record. Gene id and taxonomy id are stored as untokenized fields, and the
     * whole name is stored under the exact synonym field. Each space-separated token is indexed,
     * but not stored, under the tokenized field. "sonic hedgehog" therefore gives the exact value
     * plus the tokens "sonic" and "hedgehog".
     */
    private static Document record(String geneId, String taxId, String name) {
        Document doc = new Document();
        doc.add(new StringField(LuceneCandidateRetrieval.GENE_ID, geneId, Field.Store.YES));
        doc.add(new StringField(LuceneCandidateRetrieval.TAX_ID, taxId, Field.Store.YES));
        doc.add(new StringField(LuceneCandidateRetrieval.SYNONYMS + LuceneCandidateRetrieval.EXACT_SUFFIX, name, Field.Store.YES));
        for (String token : name.split(" "))
            doc.add(new StringField(LuceneCandidateRetrieval.SYNONYMS + LuceneCandidateRetrieval.TOKENIZED_SUFFIX, token, Field.Store.NO));
        return doc;
    }

    @BeforeAll
    static void setUp() throws Exception {
        // Closing the writer at the end of the try block commits the records before the injector's
        // modules open the index.
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(indexDir), new IndexWriterConfig())) {
            // "sonic hedgehog" appears under two taxonomy ids (10090, 7955), which the tie-breaker
            // test relies on. "kit" (10090) and "kit ligand" (10116) feed the tax filter test, and
            // 9606 has no kit record.
            writer.addDocument(record("60", "9606", "actin"));
            writer.addDocument(record("7124", "9606", "tnf"));
            writer.addDocument(record("20423", "10090", "sonic hedgehog"));
            writer.addDocument(record("30269", "7955", "sonic hedgehog"));
            writer.addDocument(record("16590", "10090", "kit"));
            writer.addDocument(record("64030", "10116", "kit ligand"));
        }
        // Points the "gene_record_index" setting at the temporary index, and both modules are
        // built from that configuration.
        de.alsavan.geneexpbase.configuration.Configuration configuration = new de.alsavan.geneexpbase.configuration.Configuration("gene_record_index", indexDir.toString());
        injector = Guice.createInjector(new SpeciesAssignmentModule(configuration), new IndexModule(configuration));
        File corpus = new File(GeneSpeciesAssignersTest.class.getResource("/speciesassignment/species_docs.pubtator").toURI());
        // Documents keep the corpus order, so documents.get(0) in the scoring test is the first
        // document of the file.
        documents = injector.getInstance(DocumentLoader.class).getDocuments(new DocumentSourceFiles("taxonomy", List.of(corpus)));
        // The gene candidates without taxonomy restriction, as the learned assigner sets them.
        for (GeneMention gm : documents.stream().flatMap(GeneDocument::getGenes).collect(Collectors.toList())) {
            // Each mention gets a new MentionMappingResult before its candidates field is filled,
            // since the field lives on that result.
            gm.setMentionMappingResult(new MentionMappingResult(gm));
            gm.getMentionMappingResult().candidatesNoTaxRestriction = injector.getInstance(CandidateRetrieval.class).getCandidates(gm, injector.getInstance(QueryGenerator.class));
        }
    }

    /**
     * Loads nni/species_assignment.properties relative to the working directory, then overwrites
     * it with the given key/value pairs. With no arguments the shipped settings stay as they are.
     * The cast hands the pairs to Parameters.of as the varargs array itself.
     */
    private static Parameters parameters(String... keysValues) throws Exception {
        Parameters parameters = Parameters.load(new File("nni/species_assignment.properties"));
        parameters.putAll(Parameters.of((Object[]) keysValues));
        return parameters;
    }

    /**
     * Returns one block per document: each gene's text followed by its taxonomy id list, joined by
     * spaces and closed by " | ", for example "Tnf[9606] Tnf[9606] | ". A document without genes
     * still adds " | ".
     */
    private static String assign(Class<? extends GeneSpeciesAssigner> assignerClass, Parameters parameters) throws Exception {
        GeneSpeciesAssigner assigner = injector.getInstance(assignerClass);
        StringBuilder sb = new StringBuilder();
        for (GeneDocument document : documents) {
            GeneDocument copy = new GeneDocument(document);
            assigner.assign(copy, parameters);
            sb.append(copy.getGenes().map(gm -> gm.getText() + gm.getTaxonomyIds()).collect(Collectors.joining(" ", "", " | ")));
        }
        return sb.toString();
    }

    /**
     * Each expected string holds four blocks, one per corpus document in loading order.
     */
    @Test
    void assignersGiveTheTaxonomyIdsOfTheirSteps() throws Exception {
        // prefix, nearest preceding, compound, nearest following, document score fallback (also
        // without species mentions), long form set inference, sentence smoothing
        assertEquals("TP53[9606] MDM2[9606] mouse and rat Kit[10090, 10116] Egfr[4932] Actin[9606] | Tnf[9606] Tnf[9606] | "
                        + "sonic hedgehog[10090] sonic hedgehog[10090] | Cdc28[4932] Cln2[4932] Cln3[4932] | ",
                assign(GNormPlusGeneSpeciesExtendedAssigner.class, parameters(PARAM_SPECIES_ASSIGNMENT_SMOOTHING, "sentencewise")));
        // synonym fallback among the document's species (7955 is not one) or, without species, all
        assertEquals("TP53[9606] MDM2[9606] mouse and rat Kit[10090, 10116] Egfr[4932] Actin[4932] | Tnf[10090] Tnf[10090] | "
                        + "sonic hedgehog[10090] sonic hedgehog[7955] | Cdc28[9606] Cln2[4932] Cln3[4932] | ",
                assign(GNormPlusGeneSpeciesExtendedAssigner.class, parameters(SPECIES_ASSIGNMENT_FALLBACK_WHEN_NO_SINGULAR, "apriori_synlevel", PARAM_SYNONYM_APRIORI_INFERENCE_ENABLE, "false")));
        // MDM2: the preceding species of its sentence begins at offset 0
        assertEquals("TP53[9606] MDM2[9606] mouse and rat Kit[10090] Egfr[4932] Actin[9606] | Tnf[9606] Tnf[9606] | "
                        + "sonic hedgehog[10090] sonic hedgehog[7955] | Cdc28[9606] Cln2[4932] Cln3[4932] | ",
                assign(GNormPlusGeneSpeciesAssigner.class, null));
    }

    @Test
    void documentScoreFallbackWithoutAPositiveScoreAssignsNoId(@TempDir Path dir) throws Exception {
        // Without weights, yeast (no frequency) scores 0 in the document and no species wins.
        Path corpus = Files.writeString(dir.resolve("yeast.pubtator"), "21|t|Yeast cells.\n21|a|Cdc28 acts.\n21\t0\t5\tYeast\tSpecies\t4932\n"
                + "21\t0\t12\tYeast cells.\tSentence\t\n21\t13\t18\tCdc28\tGene\t4932\n21\t13\t24\tCdc28 acts.\tSentence\t\n");
        // The inline corpus is a single document with tab-separated Species, Sentence and Gene
        // lines. Its one gene, Cdc28, is tagged 4932.
        GeneDocument document = injector.getInstance(DocumentLoader.class).getDocuments(new DocumentSourceFiles("taxonomy", List.of(corpus.toFile()))).get(0);
        injector.getInstance(GNormPlusGeneSpeciesExtendedAssigner.class).assign(document, parameters("species_assignment.weights.title", "0",
                "species_assignment.weights.text", "0", PARAM_SYNONYM_APRIORI_INFERENCE_ENABLE, "false"));
        // The result is an empty list, not a missing value, and findAny takes the document's only
        // gene.
        assertEquals(List.of(), document.getGenes().findAny().get().getTaxonomyIds());
    }

    @Test
    void tieBreakerRanksOrderTheSetInference() throws Exception {
        // Both "sonic hedgehog" mentions have one preceding species: 10090 and 7955 tie. The long
        // form breaker gives 10090, the majority synonym breaker the a priori best 7955.
        String acronymFirst = assign(GNormPlusGeneSpeciesExtendedAssigner.class, parameters(PARAM_SYNONYM_APRIORI_INFERENCE_FROM_LONGFORM, "false",
                PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_ACRONYM_LONGFORM_RANK, "1", PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAJORITYSYNONYM_RANK, "2"));
        String majorityFirst = assign(GNormPlusGeneSpeciesExtendedAssigner.class, parameters(PARAM_SYNONYM_APRIORI_INFERENCE_FROM_LONGFORM, "false",
                PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_ACRONYM_LONGFORM_RANK, "2", PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAJORITYSYNONYM_RANK, "1"));
        // Splitting on " | " and taking index 2 selects the third document's block, the one with
        // the two "sonic hedgehog" mentions.
        assertEquals("sonic hedgehog[10090] sonic hedgehog[10090]", acronymFirst.split(" \\| ")[2]);
        assertEquals("sonic hedgehog[7955] sonic hedgehog[7955]", majorityFirst.split(" \\| ")[2]);
    }

    /**
     * Map.equals compares the doubles exactly, so each score must come out as the exact sum.
     */
    @Test
    void documentScoresCountHumanIndicatingVirusesAsHuman() throws Exception {
        // 9606: frequency 1e8 / 2e8 + 2 for "Human" + 2 for "HIV-1" in the title
        assertEquals(Map.of("9606", 4.5, "10090", 1.1, "10116", 1.0, "4932", 1.0),
                injector.getInstance(SpeciesDocumentScoringService.class).computeTaxDocScores(documents.get(0), parameters()));
    }

    @Test
    void taxFilterKeepsOfferedTaxaWithSynonymsMoreSimilarThanTheThreshold() throws Exception {
        // A gold mention "Kit" at offsets 0-3, used without any document.
        GeneMention kit = new GeneMention("Kit", Range.between(0, 3), "doc", GeneMention.GeneTagger.GOLD, null, new TermNormalizer());
        JaroWinklerScorer scorer = new JaroWinklerScorer();
        // "kit ligand" (10116) scores exactly the threshold and does not pass; 9606 has no record.
        Parameters parameters = parameters("species_assignment.singular.synonym_similarity_threshold", String.valueOf(scorer.getScore("kit ligand", "kit")));
        // Of the three offered taxa, only 10090 remains: its exact synonym "kit" beats the
        // threshold.
        assertEquals(Set.of("10090"), injector.getInstance(GeneCompatibleTaxFilter.class).checkForCompatibleTaxonomyCandidates(kit, Set.of("10090", "10116", "9606"), scorer, parameters));
    }
}
