/*
 * Runs the Deca2PubTatorConverter main class in a separate JVM, whose working directory is a
 * temporary directory holding the properties file and a copy of the test corpus, and checks its
 * exit code and output. The expected output is rebuilt on its own from the corpus files: per
 * document, the title and abstract lines of the gold file, then the Gene and Species lines of both
 * files sorted by begin offset, with blank lines between documents. Every annotation's offsets
 * must also cut its text out of the title and abstract joined by one space. A second run without
 * one corpus file must fail with a corpus loading message on standard error.
 */
package de.alsavan.speciesassignment.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the converter as a program in a directory holding the shipped settings and a small
 * DECA-like corpus.
 */
class Deca2PubTatorConverterTest {
    @TempDir
    Path workDir;

    /**
     * The converter reads nni/species_assignment.properties and corpora/deca through paths
     * relative to its working directory, so both are placed under workDir.
     */
    private void prepareWorkDir() throws Exception {
        Files.createDirectories(workDir.resolve("nni"));
        Files.copy(Path.of("nni", "species_assignment.properties"), workDir.resolve("nni").resolve("species_assignment.properties"));
        FileUtils.copyDirectory(new File(getClass().getResource("/corpora/deca").toURI()), workDir.resolve("corpora").resolve("deca").toFile());
    }

    private Process start() throws Exception {
        Path java = Path.of(System.getProperty("java.home"), "bin", "java");
        // Uses the test JVM's own java binary and class path. Standard error goes to a file that
        // can be read after exit, while standard output stays a pipe.
        return new ProcessBuilder(java.toString(), "-cp", System.getProperty("java.class.path"), Deca2PubTatorConverter.class.getName())
                .directory(workDir.toFile()).redirectError(workDir.resolve("stderr.txt").toFile()).start();
    }

    @Test
    void convertsCorpusToPubTator() throws Exception {
        prepareWorkDir();
        Process process = start();
        // All output is read before waitFor, so the child cannot block on a full pipe while the
        // test waits for it.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor());

        // Expected: per document its title and abstract lines, then its Gene and Species lines of
        // both corpus files ordered by begin offset.
        Map<String, List<String>> expected = new LinkedHashMap<>();
        // The gold file comes first because its title and abstract lines create each document's
        // list. The annotation lines of both files are then appended to the lists that already
        // exist.
        for (String file : List.of("deca_gold.pubtator", "deca_annotations.pubtator")) {
            for (String line : Files.readAllLines(workDir.resolve("corpora/deca/" + file))) {
                String[] fields = line.split("\t");
                // Title and abstract lines look like "id|t|..." and "id|a|...". Only six-field
                // lines typed Gene or Species count as annotations.
                if (line.matches("\\d+\\|[ta]\\|.*") && file.startsWith("deca_gold"))
                    expected.computeIfAbsent(line.substring(0, line.indexOf('|')), k -> new ArrayList<>()).add(line);
                else if (fields.length == 6 && (fields[4].equals("Gene") || fields[4].equals("Species")))
                    expected.get(fields[0]).add(line);
            }
        }
        // Sorting starts at index 2, so title and abstract stay on top. List.sort is stable, so
        // lines with equal begin offsets keep their file order.
        expected.values().forEach(lines -> lines.subList(2, lines.size()).sort(Comparator.comparingInt(l -> Integer.parseInt(l.split("\t")[1]))));

        // strip removes the trailing newline, and blank lines separate the three document blocks.
        String[] blocks = output.strip().split("\n\n");
        assertEquals(3, blocks.length);
        for (String block : blocks) {
            List<String> lines = List.of(block.split("\n"));
            String docId = lines.get(0).substring(0, lines.get(0).indexOf('|'));
            assertEquals(expected.get(docId), lines);
            // The limit of 3 keeps any "|" inside the text. Abstract offsets start after title
            // plus one space: with a 3-character title, the abstract begins at 4.
            String text = lines.get(0).split("\\|", 3)[2] + " " + lines.get(1).split("\\|", 3)[2];
            for (String annotation : lines.subList(2, lines.size())) {
                String[] fields = annotation.split("\t");
                assertEquals(fields[3], text.substring(Integer.parseInt(fields[1]), Integer.parseInt(fields[2])));
            }
        }
        // The third block has only two lines besides its title and abstract.
        assertEquals(2, blocks[2].split("\n").length - 2, "the document without genes keeps its species");
    }

    @Test
    void missingCorpusFileEndsInDocumentLoadingException() throws Exception {
        prepareWorkDir();
        // Only the annotations file is removed, so the run fails while loading the corpus.
        Files.delete(workDir.resolve("corpora/deca/deca_annotations.pubtator"));
        Process process = start();
        // Standard output is drained before waitFor, as in the first test.
        process.getInputStream().readAllBytes();
        assertNotEquals(0, process.waitFor());
        String stderr = Files.readString(workDir.resolve("stderr.txt"));
        assertTrue(stderr.contains("DocumentLoadingException: Could not read the corpus file corpora/deca/deca_annotations.pubtator"), stderr);
    }
}
