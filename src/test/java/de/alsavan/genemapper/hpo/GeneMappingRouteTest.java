package de.alsavan.genemapper.hpo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.ProvisionException;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.hpo.HpoCorpusRegistry;
import de.alsavan.geneexpbase.hpo.HpoRoute;
import de.alsavan.geneexpbase.hpo.HttpParamOptClient;
import de.alsavan.geneexpbase.hpo.ProgramWorkDir;
import de.alsavan.genemapper.Configuration;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The lexical ranking route, served by its program in a working directory with the shipped
 * settings, the gene test corpora and a tiny gene record index.
 */
class GeneMappingRouteTest {
    @TempDir
    Path workDir;

    private String post(int port, String instance, String... settings) throws Exception {
        Parameters parameters = Parameters.of((Object[]) settings);
        return HttpParamOptClient.requestScoreFromServer(parameters, instance, "", CandidateRetrievalOptimizationRoute.GET_MENTION_SEARCH_SCORE, port);
    }

    private static String[] learned(String algorithm) {
        return new String[]{"candidate_retrieval.ml.exactmatch.algorithm", algorithm, "candidate_retrieval.ml.approxmatch.algorithm", algorithm,
                "candidate_retrieval.ml.exactmatch.ltr.algorithm", "LINEAR_REGRESSION", "candidate_retrieval.ml.approxmatch.ltr.algorithm", "LINEAR_REGRESSION"};
    }

    @Test
    void routeScoresMappingsAndTrainsRankingModels() throws Exception {
        ProgramWorkDir.prepare(workDir);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = ProgramWorkDir.start(workDir, GmHpoServer.class, String.valueOf(port));
        try {
            while (!Files.readString(workDir.resolve("stderr.txt")).contains("Serving the gene mapping optimization route"))
                Thread.sleep(200);
            // Gold: 9 mentions. "p53 binding protein" (gold TP53BP1) gets MDM2, whose synonym it
            // equals; Zzz9 has no candidates and is rejected. P = 7/8, R = 7/9.
            assertEquals("-0.823529411764706", post(port, "gnpbc2train-all-testsplit-0"));
            assertEquals(List.of("3001\t7157\t6\t10\tTP53", "3001\t22059\t21\t26\tTrp53", "3001\t7157\t32\t35\tp53", "3001\t4193\t50\t54\tMDM2",
                    "3001\t4193\t80\t99\tp53 binding protein", "3001\t7157\t107\t118\tprotein p53", "3002\t852457\t6\t9\tIL2", "3002\t116562\t18\t21\tIl2"),
                    Files.readAllLines(workDir.resolve("gnpbc2train-all-testsplit-0.genelist")));
            assertTrue(Files.exists(workDir.resolve(Path.of("inspectionfiles-gene", "gnpbc2train-all-testsplit-0-0.82.txt"))));
            // nDCG@10 of the 8 candidate lists: the gold gene is first in 7, second in one.
            assertEquals((7 + 1 / (Math.log(3) / Math.log(2))) / 8, -Double.parseDouble(post(port, "gnpbc2train-all-testsplit-0", "metric", HpoRoute.Metric.NDCG.name())), 1e-9);

            assertEquals("-0.823529411764706", post(port, "gnpbc2train-all-trainsplit-0", learned("maxent")));
            assertEquals("-0.7058823529411765", post(port, "gnpbc2train-all-trainsplit-0", learned("svm")));
            // The ranker learns to put TP53BP1 before MDM2 for "p53 binding protein".
            assertEquals("-0.9411764705882353", post(port, "gnpbc2train-all-trainsplit-0", learned("ltr")));
            for (String model : List.of("lexrank-model-maxent-3-0.8235.mod", "lexrank-model-svm-4-0.7059.mod", "lexrank-model-ltr-5-0.9412.mod", "lexrank-final-model-withdev-ltr-5-0.9524.mod"))
                assertTrue(Files.exists(workDir.resolve(model)), model);
            assertFalse(Files.readString(workDir.resolve("stderr.txt")).contains("different performance"), "the reloaded models score as trained");

            IOException error = assertThrows(IOException.class, () -> post(port, "deca-all-testsplit-0"));
            assertTrue(error.getMessage().contains("status 500"), error.getMessage());
            // The trained models changed nothing for later requests.
            assertEquals("-0.823529411764706", post(port, "gnpbc2train-all-testsplit-0"));
        } finally {
            server.destroy();
        }
    }

    @Test
    void missingGeneRecordIndexFailsTheScoreCalculation() throws Exception {
        Configuration configuration = new Configuration(new File("nni/gene_mapping.properties"));
        configuration.setProperty("gene_record_index", workDir.resolve("missing").toString());
        CandidateRetrievalOptimizationRoute route = new CandidateRetrievalOptimizationRoute(configuration);
        assertThrows(ProvisionException.class, () -> route.calculateScore(HpoCorpusRegistry.gnpBc2Train().forSplit("testsplit-0", ""), new Parameters(configuration), 1, 60, 1, 1, HpoRoute.Metric.F, 1));
    }
}
