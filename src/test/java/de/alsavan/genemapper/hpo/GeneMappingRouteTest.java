/*
 * Starts the gene mapping optimization server as its own process in a temporary working directory
 * and posts parameter settings for named corpus splits. It reads back negated scores and the files
 * the server writes there. Other tests build a GeneMapper in this JVM from the same properties
 * file and the working directory's indexes. These check failures on missing indexes, repeated
 * mapping of one document, and per-field synonym scores. The directory and server are shared by
 * all tests, and the disambiguation test runs first by its order.
 */
package de.alsavan.genemapper.hpo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.ProvisionException;

import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.data.DocumentLoader;
import de.alsavan.geneexpbase.data.DocumentSourceFileRegistry;
import de.alsavan.geneexpbase.data.DocumentSourceFiles;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneName;
import de.alsavan.geneexpbase.hpo.HpoCorpusRegistry;
import de.alsavan.geneexpbase.hpo.HpoRoute;
import de.alsavan.geneexpbase.hpo.HttpParamOptClient;
import de.alsavan.geneexpbase.hpo.ProgramWorkDir;
import de.alsavan.genemapper.Configuration;
import de.alsavan.genemapper.GeneMapper;
import de.alsavan.genemapper.disambig.DypsisContextRanker;
import de.alsavan.genemapper.evaluation.tools.Stats;
import de.alsavan.genemapper.ioc.GeneMappingModule;
import de.alsavan.genemapper.utils.GeneMapperRuntimeException;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The lexical ranking route, served by its program in a working directory with the shipped
 * settings, the gene test corpora, a tiny gene record index and a context items index.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GeneMappingRouteTest {
    /**
     * Static, so JUnit makes one directory for the whole class and the server and every test share
     * it.
     */
    @TempDir
    static Path workDir;
    static Process server;
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        ProgramWorkDir.prepare(workDir);
        // A socket on port 0 gets a free port from the system. It is closed again so the server
        // process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = ProgramWorkDir.start(workDir, GmHpoServer.class, String.valueOf(port));
        // Polls stderr.txt every 200 ms until the server reports that it serves the route; no
        // request is sent before that.
        while (!Files.readString(workDir.resolve("stderr.txt")).contains("Serving the gene mapping optimization route"))
            Thread.sleep(200);
    }

    @AfterAll
    static void stopServer() {
        // Ends the server process once all tests are done.
        server.destroy();
    }

    private static String post(String instance, String... settings) throws Exception {
        // Settings alternate key and value. The answer is the score as a string with a leading
        // minus sign.
        return HttpParamOptClient.requestScoreFromServer(Parameters.of((Object[]) settings), instance, "", CandidateRetrievalOptimizationRoute.GET_MENTION_SEARCH_SCORE, port);
    }

    /**
     * Sets the same algorithm for exact and approximate matches and fixes both learning-to-rank
     * algorithms to linear regression. Further key-value pairs are appended after these.
     */
    private static String[] learned(String algorithm, String... more) {
        List<String> settings = new ArrayList<>(List.of("candidate_retrieval.ml.exactmatch.algorithm", algorithm, "candidate_retrieval.ml.approxmatch.algorithm", algorithm,
                "candidate_retrieval.ml.exactmatch.ltr.algorithm", "LINEAR_REGRESSION", "candidate_retrieval.ml.approxmatch.ltr.algorithm", "LINEAR_REGRESSION"));
        settings.addAll(List.of(more));
        return settings.toArray(new String[0]);
    }

    @Test
    void routeScoresMappingsAndTrainsRankingModels() throws Exception {
        // Gold: 9 mentions. "p53 binding protein" (gold TP53BP1) gets MDM2, whose synonym it
        // equals; Zzz9 has no candidates and is rejected. P = 7/8, R = 7/9.
        assertEquals("-0.823529411764706", post("gnpbc2train-all-testsplit-0"));
        // The F value asserted above is 2PR/(P+R) = 14/17. The gene list has one line per accepted
        // mention: document, gene id, begin, end and text, as in TP53 spanning 6 to 10. There are
        // eight lines, with no line for Zzz9.
        assertEquals(List.of("3001\t7157\t6\t10\tTP53", "3001\t22059\t21\t26\tTrp53", "3001\t7157\t32\t35\tp53", "3001\t4193\t50\t54\tMDM2",
                "3001\t4193\t80\t99\tp53 binding protein", "3001\t7157\t107\t118\tprotein p53", "3002\t852457\t6\t9\tIL2", "3002\t116562\t18\t21\tIl2"),
                Files.readAllLines(workDir.resolve("gnpbc2train-all-testsplit-0.genelist")));
        // The inspection file name carries the split and the score rounded to two places, 0.82.
        assertTrue(Files.exists(workDir.resolve(Path.of("inspectionfiles-gene", "gnpbc2train-all-testsplit-0-0.82.txt"))));
        // nDCG@10 of the 8 candidate lists: the gold gene is first in 7, second in one.
        assertEquals((7 + 1 / (Math.log(3) / Math.log(2))) / 8, -Double.parseDouble(post("gnpbc2train-all-testsplit-0", "metric", HpoRoute.Metric.NDCG.name())), 1e-9);

        // Maxent and svm leave F at 14/17. With ltr, "p53 binding protein" is right too: P = 8/8,
        // R = 8/9, F = 2(8/9)/(17/9) = 16/17.
        assertEquals("-0.823529411764706", post("gnpbc2train-all-trainsplit-0", learned("maxent")));
        assertEquals("-0.823529411764706", post("gnpbc2train-all-trainsplit-0", learned("svm")));
        // The ranker learns to put TP53BP1 before MDM2 for "p53 binding protein".
        String ltrScore = post("gnpbc2train-all-trainsplit-0", learned("ltr"));
        assertEquals("-0.9411764705882353", ltrScore);
        // Each trained model is written to the working directory under one of these prefixes with
        // the ending .mod. The ltr run also writes a final model named with withdev.
        List<String> models = Files.list(workDir).map(p -> p.getFileName().toString()).filter(f -> f.startsWith("lexrank-")).collect(Collectors.toList());
        for (String model : List.of("lexrank-model-maxent-", "lexrank-model-svm-", "lexrank-model-ltr-", "lexrank-final-model-withdev-ltr-"))
            assertTrue(models.stream().anyMatch(m -> m.startsWith(model) && m.endsWith(".mod")), model + " in " + models);
        // The server logs "different performance" when a model loaded back from its file scores
        // otherwise than right after training, so the absence of that phrase confirms the round
        // trip.
        assertFalse(Files.readString(workDir.resolve("stderr.txt")).contains("different performance"), "the reloaded models score as trained");

        // The client reports the server's HTTP status 500 for the deca split as an IOException.
        // The request after it shows that the server keeps serving.
        IOException error = assertThrows(IOException.class, () -> post("deca-all-testsplit-0"));
        assertTrue(error.getMessage().contains("status 500"), error.getMessage());
        // The trained models changed nothing for later requests.
        assertEquals("-0.823529411764706", post("gnpbc2train-all-testsplit-0"));
    }

    @Test
    @Order(1)
    void contextDecidesBetweenGenesOfEqualName() throws Exception {
        // ABCA1 and ABCK1 are both named ABC1; the lexical ranking puts ABCK1 first in both
        // documents, only ABCA1's description fits "cholesterol efflux in human macrophages".
        Path inspectionFile = workDir.resolve(Path.of("inspectionfiles-gene", "gnpnlmiat-all-trainsplit-0-0.75.txt"));
        // The none run does not disambiguate and must map the ABC1 mention to 56997, which is
        // ABCK1, as the lexical ranking does. Each of maxent, svm and ltr disambiguates and must
        // pick 19, ABCA1.
        for (String algorithm : List.of("none", "maxent", "svm", "ltr")) {
            // All exact-match candidates of this corpus share their lexical features, which are 0
            // once scaled; the ranker is the first one of the server JVM, so it learns on no feature.
            String lexical = algorithm.equals("ltr") ? "ltr" : "maxent";
            String[] settings = algorithm.equals("none") ? learned("maxent") : learned(lexical, "disambiguation.do_disambiguation", "true", "disambiguation.algorithm", algorithm);
            // The route scores the lexical ranking, so only the mapping of the mention changes.
            assertEquals("-0.75", post("gnpnlmiat-all-trainsplit-0", settings));
            // The score stays 0.75 in every pass, so the file name stays the same and each pass
            // reads the line written by its own request.
            String mapped = Files.readAllLines(inspectionFile).stream().filter(l -> l.contains("cholesterol efflux")).findFirst().orElseThrow();
            assertTrue(mapped.contains("ABC1 [GeneId: " + (algorithm.equals("none") ? "56997" : "19")), algorithm + ": " + mapped);
        }
        // stderr.txt collects the whole server log, and this test runs first. So the count of six
        // training lines covers only the three disambiguating passes above.
        assertEquals(6, Files.readAllLines(workDir.resolve("stderr.txt")).stream().filter(l -> l.contains("Training model disambiguation on training split")).count());
        assertFalse(Files.readString(workDir.resolve("stderr.txt")).contains("different performance"), "the reloaded models score as trained");
    }

    @Test
    void missingIndexesFailAsTheCodeSays() throws Exception {
        // The route is built in this JVM, not through the server, so the missing record index
        // surfaces as Guice's ProvisionException.
        Configuration configuration = new Configuration(new File("nni/gene_mapping.properties"));
        configuration.setProperty("gene_record_index", workDir.resolve("missing").toString());
        CandidateRetrievalOptimizationRoute route = new CandidateRetrievalOptimizationRoute(configuration);
        assertThrows(ProvisionException.class, () -> route.calculateScore(HpoCorpusRegistry.gnpBc2Train().forSplit("testsplit-0", ""), new Parameters(configuration), 1, 60, 1, 1, HpoRoute.Metric.F, 1));

        // Without a context items index only the disambiguation fails.
        configuration.setProperty("gene_record_index", workDir.resolve("indexes").resolve("gene_record_index").toString());
        configuration.remove("context_items_index");
        Injector injector = Guice.createInjector(new GeneMappingModule(configuration));
        // The registry gives corpus paths relative to the working directory, so they are resolved
        // against it here.
        List<File> files = DocumentSourceFileRegistry.gnpNlmiatCorpus().getFiles().stream().map(f -> workDir.resolve(f.getPath()).toFile()).collect(Collectors.toList());
        GeneDocument document = injector.getInstance(DocumentLoader.class).getDocuments(new DocumentSourceFiles("gene", files)).get(1);
        GeneMapper geneMapper = injector.getInstance(GeneMapper.class);
        geneMapper.map(new GeneDocument(document), new Parameters(configuration), new Stats());
        Parameters disambiguation = new Parameters(configuration);
        disambiguation.put("disambiguation.do_disambiguation", "true");
        GeneMapperRuntimeException error = assertThrows(GeneMapperRuntimeException.class, () -> geneMapper.map(new GeneDocument(document), disambiguation, new Stats()));
        assertInstanceOf(IOException.class, error.getCause());
    }

    private static Configuration localConfiguration() throws IOException {
        Configuration configuration = new Configuration(new File("nni/gene_mapping.properties"));
        // Points both indexes at the indexes folder of the shared working directory, the same data
        // the server reads.
        configuration.setProperty("gene_record_index", workDir.resolve("indexes").resolve("gene_record_index").toString());
        configuration.setProperty("context_items_index", workDir.resolve("indexes").resolve("context_items_index").toString());
        return configuration;
    }

    @Test
    void disambiguationOfAnotherMappingOfTheSameDocument() throws Exception {
        Configuration configuration = localConfiguration();
        Injector injector = Guice.createInjector(new GeneMappingModule(configuration));
        List<File> files = DocumentSourceFileRegistry.gnpNlmiatCorpus().getFiles().stream().map(f -> workDir.resolve(f.getPath()).toFile()).collect(Collectors.toList());
        GeneDocument document = new GeneDocument(injector.getInstance(DocumentLoader.class).getDocuments(new DocumentSourceFiles("gene", files)).get(1));
        GeneMapper geneMapper = injector.getInstance(GeneMapper.class);
        Parameters disambiguation = new Parameters(configuration);
        disambiguation.put("disambiguation.do_disambiguation", "true");
        // This first disambiguating run scores descriptions without Jaro-Winkler. The assertion
        // after the second run shows that gene 19 then has the Jaro-Winkler description score, so
        // switching the setting on for a later run adds those scores.
        geneMapper.map(new GeneDocument(document), disambiguation, new Stats());
        // The cached description scores of the Lucene-only run lack the best descriptions.
        disambiguation.put("disambiguation.score_gscontext_on_descriptions_jaro_winkler", "true");
        geneMapper.map(document, disambiguation, new Stats());
        assertTrue(document.getGeneSets().stream().anyMatch(gs -> gs.getId2contextScores().getOrDefault("19", Map.of()).containsKey("description_GSTEXT_JAROWINKLER")));

        // Mentions rejected by an earlier mapping still bring their candidates.
        Parameters rejectAll = new Parameters(configuration);
        rejectAll.put("rejection.do_low_score_rejection", "true");
        // Thresholds of 1e9 lie above the scores here, as the assertion that every mention is
        // rejected confirms. The next disambiguating run must still give 56997 as the only id
        // across all mentions.
        rejectAll.put("rejection.threshold_exact_matches", "1e9");
        rejectAll.put("rejection.threshold_approx_matches", "1e9");
        geneMapper.map(document, rejectAll, new Stats());
        assertTrue(document.getGenes().allMatch(GeneMention::isRejected));
        geneMapper.map(document, disambiguation, new Stats());
        assertEquals(List.of("56997"), document.getGenes().flatMap(gm -> gm.getIds().stream()).collect(Collectors.toList()));
    }

    @Test
    void synonymScoresAreKeptApartPerField() throws Exception {
        Configuration configuration = localConfiguration();
        DypsisContextRanker ranker = Guice.createInjector(new GeneMappingModule(configuration)).getInstance(DypsisContextRanker.class);
        Multimap<String, String> field2names = LinkedHashMultimap.create();
        field2names.put("symbol", "ins");
        field2names.put("synonyms", "insulin");
        Map<String, Map<String, Double>> scores = new HashMap<>();
        // Each field keeps its own score key, mention_EXACT_ followed by the field name. Insulin
        // in synonyms scores exactly 1 against the name insulin, while the symbol ins scores below
        // 1.
        ranker.addEntity2SynonymsJaroWinklerScores(Map.of("3630", List.of(new GeneName("insulin", new TermNormalizer()))), Map.of("3630", field2names), true, scores, new Parameters(configuration));
        assertEquals(1d, scores.get("3630").get("mention_EXACT_synonyms_JAROWINKLER"));
        assertTrue(scores.get("3630").get("mention_EXACT_symbol_JAROWINKLER") < 1d);
    }
}
