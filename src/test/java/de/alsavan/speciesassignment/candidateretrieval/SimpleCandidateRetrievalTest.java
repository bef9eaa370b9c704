/*
 * Writes a small Lucene gene-name index into a temporary directory, then builds the retrieval
 * classes through Guice against that index and checks what they return. The first test ranks
 * candidates for a "Kit" mention with and without a taxon restriction and maps gene IDs to taxa.
 * It then loads a corpus document, sets its species hints and candidates, and checks the per-taxon
 * candidates of a compound mention. The second test checks that an offered taxon is found even
 * when 100 records of another taxon share the name. In both tests the index is written and closed
 * before the injector is created.
 */
package de.alsavan.speciesassignment.candidateretrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.inject.Guice;
import com.google.inject.Injector;

import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.data.DocumentLoader;
import de.alsavan.geneexpbase.data.DocumentSourceFiles;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;
import de.alsavan.speciesassignment.GeneSpeciesAssigner;
import de.alsavan.speciesassignment.ioc.SpeciesAssignmentIndexModule;
import de.alsavan.speciesassignment.ioc.SpeciesAssignmentModule;

import java.io.File;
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleCandidateRetrievalTest {
    @TempDir
    Path indexDir;

    /**
     * Gene ID and taxon are single untokenized terms. Each name is stored whole under the
     * exact-name field and split at single spaces into unstored terms under the tokenized field,
     * because a StringField is not analyzed. For example, "kit oncogene" yields the exact term
     * "kit oncogene" and the tokens "kit" and "oncogene".
     */
    private static Document gene(String geneId, String taxId, String... names) {
        Document doc = new Document();
        doc.add(new StringField(SimpleIndexFieldNames.GENE_ID, geneId, Field.Store.YES));
        doc.add(new StringField(SimpleIndexFieldNames.TAX_ID, taxId, Field.Store.YES));
        for (String name : names) {
            doc.add(new StringField(SimpleIndexFieldNames.NAMES_EXACT, name, Field.Store.YES));
            for (String token : name.split(" "))
                doc.add(new StringField(SimpleIndexFieldNames.NAMES_TOKENIZED, token, Field.Store.NO));
        }
        return doc;
    }

    /**
     * Keeps the hit order, so the assertions compare rankings and not just membership.
     */
    private static List<String> ids(List<SynHit> hits) {
        return hits.stream().map(SynHit::getId).collect(Collectors.toList());
    }

    @Test
    void candidatesPerOrganismAreSetOnTheMentions() throws Exception {
        // Closing the writer at the end of the block commits the records, so the retrieval built
        // afterwards can see them.
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(indexDir), new IndexWriterConfig())) {
            // Mouse 16590, rat 64030 and human 3815 carry "kit" as an exact name; human 4254 has
            // it only as a token of "kit ligand".
            writer.addDocument(gene("16590", "10090", "kit", "kit oncogene"));
            writer.addDocument(gene("4254", "9606", "kit ligand"));
            writer.addDocument(gene("64030", "10116", "kit"));
            writer.addDocument(gene("3815", "9606", "kit", "c kit"));
        }
        Configuration configuration = new Configuration("simple_gene_name_index", indexDir.toString());
        Injector injector = Guice.createInjector(new SpeciesAssignmentModule(configuration), new SpeciesAssignmentIndexModule());
        CandidateRetrieval retrieval = injector.getInstance(CandidateRetrieval.class);
        GeneMention kit = new GeneMention("Kit", Range.between(0, 3), "doc", GeneMention.GeneTagger.GOLD, null, new TermNormalizer());

        // The unrestricted search comes first, so a restricted one must not answer from its cache entry.
        assertEquals(List.of("16590", "64030", "3815", "4254"), ids(retrieval.getCandidates(kit, injector.getInstance(QueryGenerator.class))));
        // With the rat and human taxa allowed, mouse 16590 drops out and the other three keep
        // their unrestricted order.
        assertEquals(List.of("64030", "3815", "4254"), ids(retrieval.getCandidates(kit, null, List.of("10116", "9606"), injector.getInstance(QueryGenerator.class))));
        assertEquals("10116", retrieval.mapGeneIdToTaxId("64030"));
        // An ID without a record gives null rather than an exception.
        assertNull(retrieval.mapGeneIdToTaxId("1"));

        // "mouse and rat Kit" has the compound species 10090 and 10116
        File corpus = new File(getClass().getResource("/speciesassignment/species_docs.pubtator").toURI());
        // Only the first document of the corpus is used; it holds the "mouse and rat Kit" mention.
        GeneDocument document = injector.getInstance(DocumentLoader.class).getDocuments(new DocumentSourceFiles("taxonomy", List.of(corpus))).get(0);
        injector.getInstance(GeneSpeciesAssigner.class).setSpeciesHints(document);
        injector.getInstance(CandidateSetterForSpeciesTagger.class).setCandidates(document, new Parameters());
        GeneMention compound = document.getGenes().filter(gm -> gm.getText().equals("mouse and rat Kit")).findAny().get();
        // Each taxon of the compound mention gets only its own record. Human records that also
        // match "kit" appear under neither key.
        assertEquals(Map.of("10090", List.of("16590"), "10116", List.of("64030")),
                compound.getMentionMappingResult().tax2originalCandidates.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> ids(e.getValue()))));
        // The state flag shows that the candidate setter marked the document as done.
        assertEquals(true, document.hasState(GeneDocument.State.SYNONYM_CANDIDATES_ASSIGNED));
    }

    @Test
    void compatibleTaxaAreSearchedAmongTheOfferedOrganisms() throws Exception {
        // 100 human "tnf" records fill the unrestricted hits before the mouse "tnf alpha".
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(indexDir), new IndexWriterConfig())) {
            // IDs "0" to "99" are all human records with the exact name "tnf".
            for (int i = 0; i < 100; i++)
                writer.addDocument(gene(String.valueOf(i), "9606", "tnf"));
            // The mouse record matches "tnf" only through the token of "tnf alpha".
            writer.addDocument(gene("21926", "10090", "tnf alpha"));
        }
        SimpleCandidateRetrieval retrieval = Guice.createInjector(new SpeciesAssignmentModule(new Configuration("simple_gene_name_index", indexDir.toString())), new SpeciesAssignmentIndexModule())
                .getInstance(SimpleCandidateRetrieval.class);
        GeneMention tnf = new GeneMention("Tnf", Range.between(0, 3), "doc", GeneMention.GeneTagger.GOLD, null, new TermNormalizer());
        // With the threshold at 0.5 for the Jaro-Winkler scorer, the result must be exactly the
        // offered mouse taxon.
        assertEquals(Set.of("10090"), retrieval.checkForCompatibleTaxonomyCandidates(tnf, Set.of("10090"), new JaroWinklerScorer(),
                Parameters.of("species_assignment.singular.synonym_similarity_threshold", "0.5")));
    }
}
