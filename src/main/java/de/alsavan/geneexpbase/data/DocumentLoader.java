package de.alsavan.geneexpbase.data;

import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.genemodel.Acronym;
import de.alsavan.geneexpbase.genemodel.AcronymLongform;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.PosTag;
import de.alsavan.geneexpbase.genemodel.SpeciesMention;
import de.alsavan.java.utilities.FileUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.Range;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Loads corpus documents from PubTator files: "doc|t|title" and "doc|a|abstract" lines, then
 * tab-separated annotation lines "doc begin end text type id". The files of a corpus are merged
 * by document ID. Annotation types:
 * </p>
 * <ul>
 * <li>Gene: a gold gene mention; the ID column holds its IDs, separated by ";" or ",", which are
 * gene IDs or, in species corpora, taxonomy IDs. Each gold mention also gives a gene mention to
 * process, with the same text and offsets but no IDs.</li>
 * <li>Species: a species mention candidate; the ID column holds its taxonomy ID.</li>
 * <li>Sentence: a sentence span.</li>
 * <li>POS: a token with its Penn Treebank tag in the ID column.</li>
 * <li>LongForm and Acronym: the long form of an abbreviation and its short forms; they share the
 * label in their ID columns.</li>
 * <li>MeSH: a MeSH heading of the document, offsets left empty; the ID column holds the taxonomy
 * ID of the organism it names, or is empty.</li>
 * </ul>
 * <p>
 * Other types and lines of fewer columns, such as relations, are skipped. Loaded documents are
 * in the states GENES_SELECTED, SPECIES_MENTIONS_SET and REFERENCE_SPECIES_ADDED.
 * </p>
 */
public class DocumentLoader {
    private final static Logger log = LoggerFactory.getLogger(DocumentLoader.class);
    private final TermNormalizer normalizer;

    @Inject
    public DocumentLoader(TermNormalizer normalizer) {
        this.normalizer = normalizer;
    }

    /**
     * @return The documents in the order they first occur in the files.
     * @throws DocumentLoadingException If a file cannot be read.
     */
    public List<GeneDocument> getDocuments(DocumentSourceFiles sourceFiles) throws DocumentLoadingException {
        Map<String, String> titles = new LinkedHashMap<>();
        Map<String, String> abstracts = new HashMap<>();
        Map<String, List<String[]>> annotations = new HashMap<>();
        for (File file : sourceFiles.getFiles()) {
            log.info("Reading documents from {}", file);
            try (BufferedReader br = FileUtilities.getReaderFromFile(file)) {
                String line;
                while ((line = br.readLine()) != null) {
                    String[] titleOrAbstract = line.split("\\|", 3);
                    if (titleOrAbstract.length == 3 && titleOrAbstract[1].equals("t"))
                        titles.put(titleOrAbstract[0], titleOrAbstract[2]);
                    else if (titleOrAbstract.length == 3 && titleOrAbstract[1].equals("a"))
                        abstracts.put(titleOrAbstract[0], titleOrAbstract[2]);
                    else if (!line.isBlank())
                        annotations.computeIfAbsent(line.substring(0, line.indexOf('\t')), k -> new ArrayList<>()).add(line.split("\t", -1));
                }
            } catch (IOException e) {
                throw new DocumentLoadingException("Could not read the corpus file " + file, e);
            }
        }
        List<GeneDocument> documents = new ArrayList<>();
        for (String docId : titles.keySet())
            documents.add(createDocument(docId, titles.get(docId), abstracts.getOrDefault(docId, ""), annotations.getOrDefault(docId, List.of()), sourceFiles.getGoldIdType()));
        return documents;
    }

    private GeneDocument createDocument(String docId, String title, String abstractText, List<String[]> annotations, String goldIdType) {
        GeneDocument document = new GeneDocument(docId, title, abstractText);
        Map<String, AcronymLongform> longforms = new HashMap<>();
        Map<String, List<Acronym>> acronyms = new HashMap<>();
        for (String[] annotation : annotations) {
            if (annotation.length < 6)
                continue;
            String type = annotation[4];
            String text = annotation[3];
            String id = annotation[5];
            Range<Integer> offsets = type.equals("MeSH") ? null : Range.between(Integer.parseInt(annotation[1]), Integer.parseInt(annotation[2]));
            switch (type) {
                case "Gene":
                    GeneMention gold = new GeneMention(text, offsets, docId, GeneMention.GeneTagger.GOLD, document, normalizer);
                    gold.setIds(Arrays.stream(id.split("[;,]")).map(String::trim).collect(Collectors.toList()));
                    if (goldIdType.equals("taxonomy")) {
                        gold.setTaxonomyIds(gold.getIds());
                        gold.setTaxonomyId(gold.getIds().get(0));
                    }
                    document.addGoldGene(gold);
                    document.addGene(new GeneMention(text, offsets, docId, GeneMention.GeneTagger.GOLD, document, normalizer));
                    break;
                case "Species":
                    SpeciesMention species = new SpeciesMention(text, offsets, id);
                    document.getSpecies().getTextCandidates().put(offsets, species);
                    if (offsets.getMinimum() < title.length())
                        document.getSpecies().getTitleCandidates().put(offsets, species);
                    break;
                case "Sentence":
                    document.addSentence(offsets);
                    break;
                case "POS":
                    document.addPosTag(new PosTag(id, offsets));
                    break;
                case "LongForm":
                    longforms.put(id, new AcronymLongform(text, offsets, new ArrayList<>()));
                    break;
                case "Acronym":
                    acronyms.computeIfAbsent(id, k -> new ArrayList<>()).add(new Acronym(offsets));
                    break;
                case "MeSH":
                    document.getMeshHeadings().put(text, id.isBlank() ? null : id);
                    break;
                default:
                    log.debug("Skipping annotation of unknown type {} in document {}", type, docId);
            }
        }
        longforms.forEach((label, longform) -> {
            longform.getAcronyms().addAll(acronyms.getOrDefault(label, List.of()));
            document.addAcronymLongform(longform);
        });
        List<GeneMention> goldGenes = document.getGoldGenes().values().stream().flatMap(Set::stream).collect(Collectors.toList());
        document.getGenes().forEach(gm -> gm.setOverlappingGoldMentions(goldGenes.stream().filter(gold -> GeneDocument.overlaps(gold.getOffsets(), gm.getOffsets())).collect(Collectors.toList())));
        document.addState(GeneDocument.State.GENES_SELECTED);
        document.addState(GeneDocument.State.SPECIES_MENTIONS_SET);
        document.addState(GeneDocument.State.REFERENCE_SPECIES_ADDED);
        return document;
    }
}
