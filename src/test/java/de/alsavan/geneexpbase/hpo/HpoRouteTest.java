/*
 * Runs a minimal HpoRoute over two test corpora to check how documents are split, read back,
 * combined into training data and cut by budget. The route fixes the endpoint, the split count, a
 * dev sampling frequency of 3 and a split-file location in the temporary directory. A split file
 * is written on first use and read when it already exists.
 */
package de.alsavan.geneexpbase.hpo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;
import com.google.inject.Injector;

import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.data.DocumentSourceFiles;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.ioc.BaseModule;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * The split, training data and budget rules of the routes, on the DECA and custom species test
 * corpora.
 */
class HpoRouteTest {
    @TempDir
    Path dir;

    /**
     * The class is inner, not static, so getTaskName can reach the test's temporary directory
     * field.
     */
    private class TestRoute extends HpoRoute {
        private final int numSplits;

        TestRoute(int numSplits) {
            super(LoggerFactory.getLogger(TestRoute.class), new Configuration());
            this.numSplits = numSplits;
        }

        @Override
        protected Injector createGuiceInjector(Configuration configuration) {
            // Only the base module is bound.
            return Guice.createInjector(new BaseModule(configuration));
        }

        @Override
        public String getRouteEndpoint() {
            return "test";
        }

        @Override
        public int getNumSplits() {
            return numSplits;
        }

        @Override
        public int getDevSamplingFrequency() {
            return 3;
        }

        @Override
        protected List<HpoInstance> getActiveCorpora() {
            // The order here sets the order in which other corpora's documents are added to
            // training data.
            return List.of(corpus("deca"), corpus("speciescustom"));
        }

        @Override
        protected String getTaskName() {
            // The split files go to the temporary directory.
            return dir.resolve("test").toString();
        }

        @Override
        protected Metric getDefaultMetric() {
            return Metric.F;
        }

        @Override
        protected String calculateScore(HpoInstance instance, Parameters parameters, int seed, int cutoffTime, int resourceBudget, int maxResourceBudget, Metric returnMetric, int runId) {
            return null;
        }
    }

    /**
     * Builds an instance named after the corpus, with variant "all", from its gold and annotation
     * PubTator files.
     */
    private static HpoInstance corpus(String name) {
        File directory = new File(HpoRouteTest.class.getResource("/corpora/" + name).getFile());
        return new HpoInstance(name, "all", new DocumentSourceFiles("taxonomy", List.of(new File(directory, name + "_gold.pubtator"), new File(directory, name + "_annotations.pubtator"))));
    }

    private static String ids(List<GeneDocument> documents) {
        return documents.stream().map(GeneDocument::getId).collect(Collectors.joining(" "));
    }

    @Test
    void splitsAreSavedOrReusedAndGiveTheTrainingDataAndBudgets() throws Exception {
        // No file: every third document goes to the dev set, the others to the partitions in turn.
        TestRoute route = new TestRoute(2);
        // "testsplit-1" selects the documents of partition 1.
        HpoInstance testSplit1 = corpus("speciescustom").forSplit("testsplit-1", "");
        assertEquals("2003", ids(route.getDocuments4Instance(testSplit1)));
        assertEquals("2001", ids(route.getDocuments4Instance(corpus("speciescustom").forSplit("dev", ""))));
        // Trace for 2001, 2002 and 2003: the first document goes to dev, then 2002 goes to
        // partition 0 and 2003 to partition 1. The file holds one "partition<TAB>id" line per
        // document.
        assertEquals(List.of("0\t2002", "1\t2003", "dev\t2001"), Files.readAllLines(dir.resolve("test-speciescustom-all.split")));

        // An existing file is read instead.
        Files.write(dir.resolve("test-deca-all.split"), List.of("1\t1001", "0\t1002", "dev\t1003"));
        // A fresh route reads the split file that was just written.
        route = new TestRoute(2);
        HpoInstance trainSplit0 = corpus("deca").forSplit("trainsplit-0", "");
        // "trainsplit-0" gives the documents of partition 0.
        assertEquals("1002", ids(route.getDocuments4Instance(trainSplit0)));
        // The training data of split 0 is the other partition. The second flag adds dev (1003).
        // The third adds the same split's training data of the other corpus.
        assertEquals("1001", ids(route.getTrainingData(trainSplit0, false, false)));
        assertEquals("1001 1003", ids(route.getTrainingData(trainSplit0, true, false)));
        assertEquals("1001 1003 2003 2001", ids(route.getTrainingData(trainSplit0, true, true)));
        // A budget just over half of the maximum keeps the first two of the four documents.
        assertEquals("1001 1003", ids(route.getTrainingData4Budget4Instance(trainSplit0, true, true, Integer.MAX_VALUE / 2 + 1, Integer.MAX_VALUE)));
        assertEquals("1001 1003 2003 2001", ids(route.getTrainingData4Budget4Instance(trainSplit0, true, true, Integer.MAX_VALUE, Integer.MAX_VALUE)));
        // Half a budget of the one document in partition 0 rounds down to none.
        assertEquals("", ids(route.getDocuments4Budget4Instance(trainSplit0, 1, 2)));

        // A single partition is its own training data.
        Files.write(dir.resolve("test-deca-all.split"), List.of("0\t1001", "0\t1002", "dev\t1003"));
        // With one partition, the training data of split 0 is that partition itself.
        assertEquals("1001 1002", ids(new TestRoute(1).getTrainingData(corpus("deca").forSplit("testsplit-0", ""), false, false)));
    }
}
