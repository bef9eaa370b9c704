/*
 * Loads two documents from gold and annotation PubTator files, then checks range and
 * nearest-species lookups, sentence lookups, deep copying, and gene set agglomeration. @BeforeEach
 * reloads the documents for each test, so one test's mutations never reach another. The offsets in
 * the assertions are those of the test corpus.
 */
package de.alsavan.geneexpbase.genemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.data.DocumentLoader;
import de.alsavan.geneexpbase.data.DocumentSourceFiles;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rules of the document model that the species assigners and mapping routes rest on, on the
 * small DECA-like test corpus.
 */
class GeneDocumentTest {
    private GeneDocument doc1001;
    private GeneDocument doc1002;

    /**
     * Returns the occurrence-th mention, counted from zero, whose text matches exactly in stream
     * order. The get throws if there is none.
     */
    private static GeneMention gene(GeneDocument doc, String text, int occurrence) {
        return doc.getGenes().filter(gm -> gm.getText().equals(text)).skip(occurrence).findFirst().get();
    }

    @BeforeEach
    void load() throws Exception {
        // Turning the resource URL into a File needs the corpus on the file system, not inside a
        // jar.
        File corpus = new File(getClass().getResource("/corpora/deca").toURI());
        List<GeneDocument> documents = new DocumentLoader(new TermNormalizer()).getDocuments(new DocumentSourceFiles("taxonomy",
                List.of(new File(corpus, "deca_gold.pubtator"), new File(corpus, "deca_annotations.pubtator"))));
        // The documents are taken by their position in the loader's result.
        doc1001 = documents.get(0);
        doc1002 = documents.get(1);
    }

    @Test
    void overlapAndNearestSpeciesLookups() {
        // "p53" is 6-9; "Human" 0-5 only comes before it, touching spans do not overlap
        assertEquals(List.of("p53"), doc1001.getOverlappingGenes(Range.between(5, 7)).map(GeneMention::getText).collect(Collectors.toList()));
        // The range starts where "p53" ends, and touching spans do not overlap, so no gene is
        // found.
        assertEquals(0, doc1001.getOverlappingGenes(Range.between(9, 20)).count());
        assertEquals(List.of("VBZ"), doc1001.getOverlappingPosTags(Range.between(9, 20)).stream().map(PosTag::getTag).collect(Collectors.toList()));
        GeneMention trp53 = gene(doc1001, "Trp53", 0);
        // A null bound lets the search pass sentence borders, as the next lookup shows by finding
        // a species at 90-95, outside Trp53's sentence 37-89.
        assertEquals("mice", doc1001.getNearestPreviousSpeciesMention(trp53.getOffsets(), null).getValue().getText());
        Map.Entry<Range<Integer>, SpeciesMention> next = doc1001.getNearestNextSpeciesMention(trp53.getOffsets(), null);
        assertEquals(Range.between(90, 95), next.getKey());
        assertNull(doc1001.getNearestNextSpeciesMention(trp53.getOffsets(), doc1001.getOverlappingSentence(trp53)), "no species after it in its sentence");
        assertEquals("mouse", doc1001.getNearestPreviousSpeciesMention(gene(doc1001, "Mdm2", 0).getOffsets(), null).getValue().getText());
        // "Human" at 0-5 starts before the bound 1-36 and is therefore not found.
        assertNull(doc1001.getNearestPreviousSpeciesMention(gene(doc1001, "p53", 0).getOffsets(), Range.between(1, 36)));
    }

    @Test
    void sentenceLookup() {
        // Each mention resolves to the sentence range that contains it.
        assertEquals(Range.between(0, 36), doc1001.getOverlappingSentence(gene(doc1001, "MDM2", 0)));
        assertEquals(Range.between(37, 89), doc1001.getOverlappingSentence(gene(doc1001, "Trp53", 0)));
        assertEquals(Range.between(90, 134), doc1001.getOverlappingSentence(gene(doc1001, "TP53", 0)));
        // The document context of a mention is the text of its sentence.
        assertEquals("In mice, the Trp53 gene is required for development.", gene(doc1001, "Trp53", 0).getDocumentContext());
    }

    @Test
    void deepCopyLeavesSourceUnchanged() {
        // The copy constructor copies deeply, so none of the changes below may reach doc1001.
        GeneDocument copy = new GeneDocument(doc1001);
        GeneMention copiedP53 = gene(copy, "p53", 0);
        copiedP53.setTaxonomyIds(List.of("10090"));
        copiedP53.getTaxonomyOccurrences().put("9606", GeneSpeciesOccurrence.SPECIES_PREFIX);
        // The removal goes through the values view and so changes only the copy's candidates: 4
        // stay in the source and 3 in the copy.
        copy.getSpecies().getTextCandidates().values().removeIf(sm -> sm.getText().equals("mouse"));
        copy.addState(GeneDocument.State.SPECIES_ASSIGNED_TO_GENES);
        copy.agglomerateByNames(false);

        GeneMention p53 = gene(doc1001, "p53", 0);
        assertEquals(List.of(), p53.getTaxonomyIds());
        assertTrue(p53.getTaxonomyOccurrences().isEmpty());
        assertEquals(4, doc1001.getSpecies().getAllMentionCandidates().size());
        assertEquals(3, copy.getSpecies().getAllMentionCandidates().size());
        // States are copied, but adding one to the copy leaves the source unchanged.
        assertTrue(!doc1001.hasState(GeneDocument.State.SPECIES_ASSIGNED_TO_GENES) && doc1001.hasState(GeneDocument.State.GENES_SELECTED) && copy.hasState(GeneDocument.State.GENES_SELECTED));
        assertEquals(5, doc1001.getGeneSets().size());
        // Copied mentions and their gold mentions point back to the copy, not to the source
        // document.
        assertSame(copy, copiedP53.getGeneDocument());
        GeneMention copiedGold = copiedP53.getOverlappingGoldMentions().iterator().next();
        assertSame(copy, copiedGold.getGeneDocument());
        // Gold genes are keyed by taxonomy ID, and the copy's map holds the copied gold mention.
        assertTrue(copy.getGoldGenes().get("9606").contains(copiedGold));
        assertTrue(copiedP53.getSingleGeneSet().contains(copiedP53) && copy.getGeneSets().contains(copiedP53.getSingleGeneSet()));
    }

    @Test
    void geneSetsAgglomerateByAcronymAndByName() {
        GeneMention longform = gene(doc1002, "Interleukin 2", 0);
        GeneMention acronym = gene(doc1002, "IL2", 0);
        // Joining the long form with its acronym reduces 5 gene sets to 4.
        doc1002.agglomerateByAcronyms();
        assertSame(longform.getSingleGeneSet(), acronym.getSingleGeneSet());
        assertEquals(4, doc1002.getGeneSets().size());
        assertTrue(longform.isAbbreviationLongForm() && !acronym.isAbbreviationLongForm());

        // "Interleukin 2" and "interleukin 2" have the same normalized name, as do the IL2s; with
        // taxonomy IDs required to agree, the IL2 of yeast stays apart
        gene(doc1002, "IL2", 2).setTaxonomyIds(List.of("4932"));
        // With agreement on taxonomy IDs required, the yeast IL2 stays in its own set, which gives
        // 2 sets.
        doc1002.agglomerateByNames(true);
        assertEquals(2, doc1002.getGeneSets().size());
        // Without that requirement, all 5 mentions merge into one set.
        doc1002.agglomerateByNames(false);
        assertEquals(1, doc1002.getGeneSets().size());
        GeneSet all = doc1002.getGeneSets().iterator().next();
        assertEquals(5, all.size());
        // Every gene belongs to exactly that one set.
        assertTrue(doc1002.getGenes().allMatch(gm -> gm.getSingleGeneSet() == all && gm.getGeneSets().size() == 1));

        // "MDM2" and "Mdm2" normalize to the same name, so 5 sets become 4.
        doc1001.agglomerateByNames(false);
        assertSame(gene(doc1001, "MDM2", 0).getSingleGeneSet(), gene(doc1001, "Mdm2", 0).getSingleGeneSet());
        assertEquals(4, doc1001.getGeneSets().size());
    }
}
