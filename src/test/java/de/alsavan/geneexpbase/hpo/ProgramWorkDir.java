/*
 * Prepares a working directory for running the optimization programs in a child JVM. prepare
 * copies the "nni" and "nonparametric-assigner-configurations" directories from the current
 * directory, copies the test corpora and the taxon frequency file from the class path, and writes
 * a gene record index and a context items index under "indexes". start then launches a main class
 * in that directory with the test's own Java and class path, so prepare must come first.
 */
package de.alsavan.geneexpbase.hpo;

import de.alsavan.gene.candidateretrieval.LuceneCandidateRetrieval;
import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.genemapper.disambig.ContextItemsIndex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

/**
 * A working directory for the optimization programs: the shipped settings, the test corpora, the
 * taxon frequency file, and a gene record index and a context items index where the settings name
 * them.
 */
public class ProgramWorkDir {

    /**
     * Names are normalized with TermNormalizer before indexing, so the index holds them in
     * normalized form.
     */
    private static Document record(String geneId, String taxId, String symbol, String... synonyms) {
        Document doc = new Document();
        doc.add(new StringField(LuceneCandidateRetrieval.GENE_ID, geneId, Field.Store.YES));
        doc.add(new StringField(LuceneCandidateRetrieval.TAX_ID, taxId, Field.Store.YES));
        addName(doc, LuceneCandidateRetrieval.SYMBOL, symbol);
        for (String synonym : synonyms)
            addName(doc, LuceneCandidateRetrieval.SYNONYMS, synonym);
        return doc;
    }

    /**
     * The gene ID is a single untokenized term. The description is a TextField analyzed by the
     * writer's default analyzer, so it can be searched by word.
     */
    private static Document description(String geneId, String text) {
        Document doc = new Document();
        doc.add(new StringField(ContextItemsIndex.GENE_ID, geneId, Field.Store.YES));
        doc.add(new TextField(ContextItemsIndex.DESCRIPTION, text, Field.Store.YES));
        return doc;
    }

    /**
     * The exact field holds the whole normalized name. The tokenized field gets one unstored term
     * for each space-separated piece.
     */
    private static void addName(Document doc, String field, String name) {
        String normalizedName = new TermNormalizer().normalize(name);
        doc.add(new StringField(field + LuceneCandidateRetrieval.EXACT_SUFFIX, normalizedName, Field.Store.YES));
        for (String token : normalizedName.split(" "))
            doc.add(new StringField(field + LuceneCandidateRetrieval.TOKENIZED_SUFFIX, token, Field.Store.NO));
    }

    public static void prepare(Path workDir) throws Exception {
        // Relative paths resolve against the JVM's working directory, so prepare only works when
        // run from the directory that holds "nni".
        FileUtils.copyDirectory(new File("nni"), workDir.resolve("nni").toFile());
        FileUtils.copyDirectory(new File("nonparametric-assigner-configurations"), workDir.resolve("nonparametric-assigner-configurations").toFile());
        // Turning the URIs into files needs the resources on the file system, not inside a jar.
        FileUtils.copyDirectory(new File(ProgramWorkDir.class.getResource("/corpora").toURI()), workDir.resolve("corpora").toFile());
        Files.copy(Path.of(ProgramWorkDir.class.getResource("/taxonomy_freq_gnormplus.txt").toURI()), workDir.resolve("taxonomy_freq_gnormplus.txt"));
        // The try block closes the writer and so commits the records before any program opens the
        // index.
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(workDir.resolve("indexes").resolve("gene_record_index")), new IndexWriterConfig())) {
            // The names are deliberately ambiguous: "p53" is shared by human and mouse records,
            // "IL2" occurs in three taxa, and "ABC1" is a synonym of two human genes.
            writer.addDocument(record("7157", "9606", "TP53", "p53", "tumor protein p53"));
            writer.addDocument(record("7158", "9606", "TP53BP1", "tumor suppressor p53 binding protein 1"));
            writer.addDocument(record("22059", "10090", "Trp53", "p53"));
            writer.addDocument(record("4193", "9606", "MDM2", "p53 binding protein"));
            writer.addDocument(record("17246", "10090", "Mdm2"));
            writer.addDocument(record("3558", "9606", "IL2", "interleukin 2"));
            writer.addDocument(record("116562", "10116", "Il2", "interleukin 2"));
            writer.addDocument(record("852457", "4932", "IL2"));
            writer.addDocument(record("56997", "9606", "ABCK1", "ABC1"));
            writer.addDocument(record("19", "9606", "ABCA1", "ABC1"));
        }
        // Only the two genes that share "ABC1" get descriptions, which gives context something to
        // tell them apart by.
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(workDir.resolve("indexes").resolve("context_items_index")), new IndexWriterConfig())) {
            writer.addDocument(description("19", "cholesterol efflux regulatory protein of macrophages"));
            writer.addDocument(description("56997", "mitochondrial kinase of coenzyme Q biosynthesis"));
        }
    }

    /**
     * Starts the program in the working directory; its error output goes to stderr.txt there.
     */
    public static Process start(Path workDir, Class<?> mainClass, String... args) throws Exception {
        // Uses the java binary of the JVM that is running now.
        Path java = Path.of(System.getProperty("java.home"), "bin", "java");
        // Four slots come before the arguments: java, -cp, the class path and the main class name.
        String[] command = new String[args.length + 4];
        command[0] = java.toString();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = mainClass.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // Standard output stays a pipe that the caller reads from the returned Process.
        return new ProcessBuilder(command).directory(workDir.toFile()).redirectError(workDir.resolve("stderr.txt").toFile()).start();
    }
}
