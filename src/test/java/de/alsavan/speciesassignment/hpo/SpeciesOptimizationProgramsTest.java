package de.alsavan.speciesassignment.hpo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import de.alsavan.gene.candidateretrieval.ioc.IndexModule;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.data.DocumentLoader;
import de.alsavan.geneexpbase.data.DocumentSourceFileRegistry;
import de.alsavan.geneexpbase.data.DocumentSourceFiles;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.hpo.HttpParamOptClient;
import de.alsavan.geneexpbase.hpo.ProgramWorkDir;
import de.alsavan.speciesassignment.ioc.SpeciesAssignmentModule;
import de.alsavan.speciesassignment.mlcandidateranker.MLSpeciesAssigner;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The species optimization programs, each started in a working directory with the shipped
 * settings, the test corpora and a tiny gene record index.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SpeciesOptimizationProgramsTest {
    @TempDir
    static Path workDir;
    static Process server;
    static int port;

    @BeforeAll
    static void setUp() throws Exception {
        ProgramWorkDir.prepare(workDir);
    }

    @AfterAll
    static void tearDown() {
        if (server != null)
            server.destroy();
    }

    private static String run(Class<?> program) throws Exception {
        Process process = ProgramWorkDir.start(workDir, program);
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor());
        return output;
    }

    private static String post(Map<String, ?> settings, String instance) throws Exception {
        return HttpParamOptClient.requestScoreFromServer(settings, instance, "", "get_deca_eval_score", port);
    }

    @Test
    @Order(1)
    void evaluationProgramsPrintTheNegatedMicroF() throws Exception {
        // DECA: 9 of 10 gold genes right; the IL2 of "Yeast cells lack IL2." is in one gene set
        // with the rat IL2 and the long form, so the set inference gives it the rat taxon.
        assertEquals("deca-all-testsplit-0: -0.9\n", run(DecaEvaluation.class));
        assertTrue(Files.exists(workDir.resolve(Path.of("inspectionfiles-taxonomy", "deca-all-testsplit-0-0.9.txt"))));
        // Custom corpus: 10 of 11 right; MDM2 of "Yeast cells lack MDM2." gets the yeast taxon.
        assertEquals("speciescustom-all-testsplit-0: -0.9090909090909091\n", run(SpeciesCustomEvaluation.class));
    }

    @Test
    @Order(2)
    void serverScoresAndTrainsAssignersAndSurvivesMistakes() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = ProgramWorkDir.start(workDir, SaHpoServer.class, String.valueOf(port));
        // The server's stdout only ends when the server does.
        while (!Files.readString(workDir.resolve("stderr.txt")).contains("Serving the species assignment optimization routes"))
            Thread.sleep(200);

        // The basic assigner gives the title's "Interleukin 2 (IL2)" the yeast following in the
        // sentence: 8 of 10.
        assertEquals(-0.8, Double.parseDouble(post(Parameters.load(workDir.resolve(DecaEvaluation.DECA_GNORMPLUS_CONFIG).toFile()), "deca-all-testsplit-0")), 1e-9);

        Parameters learned = Parameters.load(workDir.resolve(DecaEvaluation.DECA_ME_CONFIG).toFile());
        assertEquals("-0.9", post(learned, "deca-all-trainsplit-0"));
        learned.remove("species_assignment.ml.algorithm");
        // A leading dash of a key, as the optimizer writes it, is dropped.
        learned.put("-species_assignment.ml.algorithm", "svm");
        assertEquals("-0.9", post(learned, "deca-all-trainsplit-0"));
        learned.put("-species_assignment.ml.algorithm", "ltr");
        // Coordinate ascent shuffles the features; the linear regression ranker trains the same each time.
        learned.put("species_assignment.ml.ltr.algorithm", "LINEAR_REGRESSION");
        assertEquals("-0.9", post(learned, "deca-all-trainsplit-0"));
        for (String model : List.of("sa-model-maxent-2-0.9.mod", "sa-final-model-maxent-2-0.9.mod", "sa-model-svm-3-0.9.mod", "sa-final-model-ltr-4-0.9.mod"))
            assertTrue(Files.exists(workDir.resolve(model)), model);
        assertFalse(Files.readString(workDir.resolve("stderr.txt")).contains("differs from the original"), "the reloaded models score as trained");

        assertTrue(post(Map.of(), "deca-all-testsplit-0").startsWith("ERROR: "));
        IOException error = assertThrows(IOException.class, () -> post(learned, "speciescustom-all-testsplit-0"));
        assertTrue(error.getMessage().contains("status 500"), error.getMessage());
        assertEquals(-0.8, Double.parseDouble(post(Parameters.load(workDir.resolve(DecaEvaluation.DECA_GNORMPLUS_CONFIG).toFile()), "deca-all-testsplit-0")), 1e-9);
    }

    @Test
    @Order(3)
    void learnedAssignerOfTheInjectorLoadsTheSavedModel() throws Exception {
        Configuration configuration = new Configuration(workDir.resolve("nni").resolve("species_assignment.properties").toFile());
        configuration.setProperty("gene_record_index", workDir.resolve("indexes").resolve("gene_record_index").toString());
        configuration.setProperty("species_assignment.model", workDir.resolve("sa-model-maxent-2-0.9.mod").toString());
        // With the learned settings in its configuration, the assigner also works without parameters.
        configuration.putAll(Parameters.load(workDir.resolve(DecaEvaluation.DECA_ME_CONFIG).toFile()));
        Injector injector = Guice.createInjector(new SpeciesAssignmentModule(configuration), new IndexModule(configuration));
        Parameters parameters = new Parameters(configuration);
        parameters.putAll(Parameters.load(workDir.resolve(DecaEvaluation.DECA_ME_CONFIG).toFile()));
        MLSpeciesAssigner assigner = injector.getInstance(MLSpeciesAssigner.class);
        StringBuilder assigned = new StringBuilder();
        StringBuilder assignedWithoutParameters = new StringBuilder();
        List<File> corpusFiles = DocumentSourceFileRegistry.decaSpeciesCorpus().getFiles().stream().map(f -> workDir.resolve(f.getPath()).toFile()).collect(Collectors.toList());
        for (GeneDocument document : injector.getInstance(DocumentLoader.class).getDocuments(new DocumentSourceFiles("taxonomy", corpusFiles))) {
            GeneDocument copy = new GeneDocument(document);
            assigner.assign(copy, parameters);
            assigned.append(copy.getGenes().map(gm -> gm.getText() + gm.getTaxonomyIds()).collect(Collectors.joining(" ", "", " | ")));
            GeneDocument withoutParameters = new GeneDocument(document);
            assigner.assign(withoutParameters);
            assignedWithoutParameters.append(withoutParameters.getGenes().map(gm -> gm.getText() + gm.getTaxonomyIds()).collect(Collectors.joining(" ", "", " | ")));
        }
        // As the route scored the trained model: 9 of 10 right (F 0.9), the yeast IL2 is wrong.
        assertEquals("p53[9606] MDM2[9606] Trp53[10090] TP53[9606] Mdm2[10090] | Interleukin 2[10116] IL2[10116] IL2[10116] interleukin 2[10116] IL2[10116] |  | ", assigned.toString());
        assertEquals(assigned.toString(), assignedWithoutParameters.toString());
    }

    @Test
    @Order(4)
    void bestSmacConfigurationIsPrintedWithItsDevScore() throws Exception {
        assertEquals("", run(PrintBestSmacConfiguration.class));
        assertTrue(Files.readString(workDir.resolve("stderr.txt")).contains("No evaluated configurations found."));

        FileUtils.copyDirectory(new File("src/test/resources/smac/species_assignment_ml_me"), workDir.resolve("smac-output-species-round5").resolve("species_assignment_ml_me").toFile());
        Files.writeString(workDir.resolve("species-assignment-speciescustom-all.split"), "0\t2001\n0\t2002\ndev\t2003\n");
        String output = run(PrintBestSmacConfiguration.class);
        // The best configuration averages (-0.9 - 1.0) / 2. Trained on 2001 and 2002, where the species
        // right before a gene is its own, the model gives each gene of 2003 the species nearest in its
        // sentence: human TP53, mouse Mdm2, and Mdm2 and p53 of "... in mice.": 4 of 4.
        assertTrue(output.startsWith("3: -0.95\n"), output);
        assertTrue(output.contains("\nspecies_assignmentDmlDalgorithm = maxent\n"), output);
        assertTrue(output.endsWith("\nDev score: -1.0\n\n"), output);
    }
}
