package de.alsavan.geneexpbase.genemodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.Range;

/**
 * <p>
 * A document with its gene mentions, species mention candidates, gold annotations and linguistic
 * annotations (sentences, POS tags, abbreviations). The text is the title, a space and the
 * abstract, as in the PubTator format. All offsets are character offsets into that text; ranges
 * are built with the exclusive end as maximum, and two ranges overlap when they share at least one
 * character.
 * </p>
 * <p>
 * Each gene mention is in a gene set from the start, a set of its own until mentions are grouped.
 * </p>
 */
public class GeneDocument {
    private static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}](?:\\S*[\\p{L}\\p{N}])?");
    private static final Pattern CHROMOSOME_LOCATION = Pattern.compile("\\b(?:[Cc]hromosome\\s+(\\d{1,2}|[XY])\\b|((?:\\d{1,2}|[XY])[pq](?:\\d+(?:\\.\\d+)?)?)(?![\\w.]))");
    private final String id;
    private final String title;
    private final String abstractText;
    private final String text;
    private final EnumSet<State> states;
    private final List<GeneMention> genes = new ArrayList<>();
    private final List<GeneSet> geneSets = new ArrayList<>();
    private final Map<String, Set<GeneMention>> goldGenes = new LinkedHashMap<>();
    private final Set<String> goldIds;
    private final Set<String> goldTaxonomyIds;
    private final SpeciesCandidates species;
    private final List<Range<Integer>> sentences;
    private final List<PosTag> posTags;
    private final List<AcronymLongform> acronymLongforms;
    private final Map<String, String> meshHeadings;
    private List<Range<Integer>> tokenOffsets;

    public GeneDocument(String id, String title, String abstractText) {
        this.id = id;
        this.title = title;
        this.abstractText = abstractText;
        text = title + " " + abstractText;
        states = EnumSet.noneOf(State.class);
        goldIds = new LinkedHashSet<>();
        goldTaxonomyIds = new LinkedHashSet<>();
        species = new SpeciesCandidates();
        sentences = new ArrayList<>();
        posTags = new ArrayList<>();
        acronymLongforms = new ArrayList<>();
        meshHeadings = new LinkedHashMap<>();
    }

    /**
     * A copy to work on while <tt>source</tt> stays unchanged: gene mentions, gold mentions, gene
     * sets, species candidates and states are copied, the copied mentions belong to the copy and
     * overlap the copied gold mentions. Text, gold IDs and the linguistic annotations are shared.
     */
    public GeneDocument(GeneDocument source) {
        id = source.id;
        title = source.title;
        abstractText = source.abstractText;
        text = source.text;
        states = source.states.clone();
        goldIds = source.goldIds;
        goldTaxonomyIds = source.goldTaxonomyIds;
        species = new SpeciesCandidates(source.species);
        sentences = source.sentences;
        posTags = source.posTags;
        acronymLongforms = source.acronymLongforms;
        meshHeadings = source.meshHeadings;
        tokenOffsets = source.tokenOffsets;
        Map<GeneMention, GeneMention> copies = new IdentityHashMap<>();
        source.goldGenes.forEach((group, golds) -> goldGenes.put(group, golds.stream().map(gold -> copy(gold, copies)).collect(Collectors.toCollection(LinkedHashSet::new))));
        source.genes.forEach(gm -> genes.add(copy(gm, copies)));
        for (GeneMention gm : genes) {
            gm.setOverlappingGoldMentions(gm.getOverlappingGoldMentions().stream().map(gold -> copies.getOrDefault(gold, gold)).collect(Collectors.toList()));
            if (gm.getParent() != null)
                gm.setParent(copies.getOrDefault(gm.getParent(), gm.getParent()));
        }
        Map<GeneSet, GeneSet> setCopies = new IdentityHashMap<>();
        Function<GeneSet, GeneSet> copySet = gs -> setCopies.computeIfAbsent(gs, s -> new GeneSet(s, s.stream().map(gm -> copies.getOrDefault(gm, gm)).collect(Collectors.toList())));
        source.geneSets.forEach(gs -> geneSets.add(copySet.apply(gs)));
        source.genes.forEach(gm -> gm.getGeneSets().forEach(gs -> copies.get(gm).addGeneSet(copySet.apply(gs))));
    }

    private GeneMention copy(GeneMention gm, Map<GeneMention, GeneMention> copies) {
        GeneMention copy = new GeneMention(gm);
        copy.geneDocument = this;
        copies.put(gm, copy);
        return copy;
    }

    public static boolean overlaps(Range<Integer> r1, Range<Integer> r2) {
        return r1.getMinimum() < r2.getMaximum() && r2.getMinimum() < r1.getMaximum();
    }

    public void addState(State state) {
        states.add(state);
    }

    public boolean hasState(State state) {
        return states.contains(state);
    }

    /**
     * @throws IllegalStateException If one of the given states has not been reached.
     */
    public void expectState(Set<State> expectedStates) {
        if (!states.containsAll(expectedStates))
            throw new IllegalStateException("Document " + id + " is expected to be in the states " + expectedStates + " but is in " + states + ".");
    }

    /**
     * Clears the states; genes, gene sets and species stay.
     */
    public void reset() {
        states.clear();
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Range<Integer> getTitleOffsets() {
        return Range.between(0, title.length());
    }

    public Range<Integer> getAbstractOffsets() {
        return Range.between(title.length() + 1, text.length());
    }

    /**
     * Adds a gene mention to process, in a gene set of its own.
     */
    public void addGene(GeneMention gm) {
        genes.add(gm);
        addGeneSet(List.of(gm));
    }

    /**
     * Adds a gold mention, grouped with the gold mentions of the same IDs. Its IDs and taxonomy
     * IDs join the document's gold IDs.
     */
    public void addGoldGene(GeneMention goldGene) {
        goldGenes.computeIfAbsent(String.join(";", goldGene.getIds()), k -> new LinkedHashSet<>()).add(goldGene);
        goldIds.addAll(goldGene.getIds());
        goldTaxonomyIds.addAll(goldGene.getTaxonomyIds());
    }

    public void addSentence(Range<Integer> sentence) {
        sentences.add(sentence);
    }

    public void addPosTag(PosTag posTag) {
        posTags.add(posTag);
        posTags.sort(Comparator.comparing(t -> t.getOffsets().getMinimum()));
    }

    public void addAcronymLongform(AcronymLongform longform) {
        acronymLongforms.add(longform);
    }

    /**
     * @return MeSH heading to the taxonomy ID of the organism it names, or to null for other
     * headings; a live map.
     */
    public Map<String, String> getMeshHeadings() {
        return meshHeadings;
    }

    /**
     * @return The first sentence overlapping the mention, or null.
     */
    public Range<Integer> getOverlappingSentence(GeneMention gm) {
        return sentences.stream().filter(s -> overlaps(s, gm.getOffsets())).findFirst().orElse(null);
    }

    /**
     * @return The POS tags overlapping <tt>range</tt>, in text order.
     */
    public Collection<PosTag> getOverlappingPosTags(Range<Integer> range) {
        return posTags.stream().filter(t -> overlaps(t.getOffsets(), range)).collect(Collectors.toList());
    }

    /**
     * @return The last POS tag overlapping <tt>range</tt> that is none of <tt>skippedTags</tt>.
     */
    public Optional<PosTag> getLastPosTag(Range<Integer> range, Set<String> skippedTags) {
        return getOverlappingPosTags(range).stream().filter(t -> !skippedTags.contains(t.getTag())).reduce((t1, t2) -> t2);
    }

    public Collection<AcronymLongform> getOverlappingAcronymLongforms(Range<Integer> range) {
        return acronymLongforms.stream().filter(lf -> overlaps(lf.getOffsets(), range)).collect(Collectors.toList());
    }

    /**
     * Finds chromosome locations written as "chromosome 12" (giving "12") or as cytogenetic band
     * such as "17p13.1".
     */
    public Collection<GeneLocation> findChromosomeLocations() {
        List<GeneLocation> locations = new ArrayList<>();
        Matcher m = CHROMOSOME_LOCATION.matcher(text);
        while (m.find())
            locations.add(new GeneLocation(m.group(1) != null ? m.group(1) : m.group(2)));
        return locations;
    }

    /**
     * The offsets of the text's tokens: runs of non-whitespace characters without leading or
     * trailing punctuation.
     */
    List<Range<Integer>> getTokenOffsets() {
        if (tokenOffsets == null) {
            List<Range<Integer>> offsets = new ArrayList<>();
            Matcher m = TOKEN.matcher(text);
            while (m.find())
                offsets.add(Range.between(m.start(), m.end()));
            tokenOffsets = offsets;
        }
        return tokenOffsets;
    }

    /**
     * @return The document in PubTator format: title line, abstract line, then the gold gene
     * mentions (type "Gene", with their IDs) and the species mention candidates (type "Species",
     * with their taxonomy ID) ordered by begin offset. Each line ends with a line break.
     */
    public String getPubTatorString() {
        StringBuilder sb = new StringBuilder();
        sb.append(id).append("|t|").append(title).append("\n");
        sb.append(id).append("|a|").append(abstractText).append("\n");
        List<Map.Entry<Integer, String>> lines = new ArrayList<>();
        goldGenes.values().stream().flatMap(Set::stream).forEach(gm -> lines.add(Map.entry(gm.getBegin(), getAnnotationLine(gm.getOffsets(), gm.getText(), "Gene", String.join(";", gm.getIds())))));
        species.getAllMentionCandidates().values().forEach(sm -> lines.add(Map.entry(sm.getOffsets().getMinimum(), getAnnotationLine(sm.getOffsets(), sm.getText(), "Species", sm.getTaxId()))));
        lines.stream().sorted(Map.Entry.comparingByKey()).forEach(line -> sb.append(line.getValue()).append("\n"));
        return sb.toString();
    }

    private String getAnnotationLine(Range<Integer> offsets, String annotatedText, String type, String annotationId) {
        return String.join("\t", id, String.valueOf(offsets.getMinimum()), String.valueOf(offsets.getMaximum()), annotatedText, type, annotationId);
    }

    /**
     * @return The document text with each non-rejected gene mention replaced by its rendering,
     * chosen by the mention's correctness. A mention overlapping an earlier one is not rendered.
     */
    public String getInspectionText(Function<GeneMention, MentionCorrectness> correctnessFunction, Map<MentionCorrectness, Function<GeneMention, String>> renderMap) {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (GeneMention gm : getNonRejectedGenes().sorted(Comparator.comparingInt(GeneMention::getBegin)).collect(Collectors.toList())) {
            if (gm.getBegin() < pos)
                continue;
            sb.append(text, pos, gm.getBegin());
            sb.append(renderMap.get(correctnessFunction.apply(gm)).apply(gm));
            pos = gm.getEnd();
        }
        return sb.append(text.substring(pos)).toString();
    }

    /**
     * @return All gene mentions to process, rejected ones included.
     */
    public Stream<GeneMention> getGenes() {
        return genes.stream();
    }

    public Iterable<GeneMention> getGenesIterable() {
        return genes;
    }

    public Stream<GeneMention> getNonRejectedGenes() {
        return genes.stream().filter(gm -> !gm.isRejected());
    }

    public Iterable<GeneMention> getNonRejectedGenesIterable() {
        return getNonRejectedGenes().collect(Collectors.toList());
    }

    /**
     * @return All gene mentions overlapping <tt>range</tt>, rejected ones included.
     */
    public Stream<GeneMention> getOverlappingGenes(Range<Integer> range) {
        return genes.stream().filter(gm -> overlaps(gm.getOffsets(), range));
    }

    /**
     * @return The gene sets; a live collection.
     */
    public Collection<GeneSet> getGeneSets() {
        return geneSets;
    }

    /**
     * Adds a new gene set of the given mentions, who are then in it.
     */
    public void addGeneSet(Collection<GeneMention> members) {
        GeneSet gs = new GeneSet(members);
        geneSets.add(gs);
        gs.forEach(gm -> gm.addGeneSet(gs));
    }

    /**
     * Drops all gene sets and puts each gene mention into a set of its own.
     */
    public void resetGeneSets() {
        geneSets.clear();
        for (GeneMention gm : genes) {
            gm.getGeneSets().clear();
            addGeneSet(List.of(gm));
        }
    }

    /**
     * Merges the sets of the gene mentions overlapping an abbreviation's long form with those of
     * the mentions overlapping its acronyms.
     */
    public void agglomerateByAcronyms() {
        for (AcronymLongform longform : acronymLongforms) {
            Stream<GeneMention> acronymGenes = longform.getAcronyms().stream().flatMap(acronym -> getOverlappingGenes(acronym.getOffsets()));
            mergeGeneSets(Stream.concat(getOverlappingGenes(longform.getOffsets()), acronymGenes).collect(Collectors.toList()));
        }
    }

    /**
     * Merges the sets of gene mentions with the same normalized text.
     *
     * @param sameTaxonomyIds If true, only mentions that also have the same taxonomy IDs are
     *                        merged.
     */
    public void agglomerateByNames(boolean sameTaxonomyIds) {
        Map<List<Object>, List<GeneMention>> byName = genes.stream().collect(Collectors.groupingBy(gm -> sameTaxonomyIds ? List.of(gm.getNormalizedText(), gm.getTaxonomyIds()) : List.of(gm.getNormalizedText()), LinkedHashMap::new, Collectors.toList()));
        byName.values().forEach(this::mergeGeneSets);
    }

    /**
     * Merges the gene sets of the given mentions into the set of the first one and drops the
     * others from the document.
     */
    private void mergeGeneSets(List<GeneMention> mentions) {
        if (mentions.isEmpty())
            return;
        GeneSet target = mentions.get(0).getSingleGeneSet();
        for (GeneMention gm : mentions) {
            GeneSet gs = gm.getSingleGeneSet();
            if (gs == target)
                continue;
            for (GeneMention member : gs) {
                target.add(member);
                member.getGeneSets().remove(gs);
                member.addGeneSet(target);
            }
            geneSets.remove(gs);
        }
    }

    /**
     * @return The species candidates; never null.
     */
    public SpeciesCandidates getSpecies() {
        return species;
    }

    /**
     * @param range    The span to look left of.
     * @param boundary If not null, only species mentions within this span, e.g. a sentence, are
     *                 considered.
     * @return The species mention candidate ending nearest before <tt>range</tt>, or null.
     */
    public Map.Entry<Range<Integer>, SpeciesMention> getNearestPreviousSpeciesMention(Range<Integer> range, Range<Integer> boundary) {
        return species.getAllMentionCandidates().entrySet().stream()
                .filter(e -> e.getKey().getMaximum() <= range.getMinimum() && (boundary == null || boundary.containsRange(e.getKey())))
                .max(Comparator.comparing((Map.Entry<Range<Integer>, SpeciesMention> e) -> e.getKey().getMaximum()).thenComparing(e -> e.getKey().getMinimum())).orElse(null);
    }

    /**
     * @param range    The span to look right of.
     * @param boundary If not null, only species mentions within this span, e.g. a sentence, are
     *                 considered.
     * @return The species mention candidate beginning nearest after <tt>range</tt>, or null.
     */
    public Map.Entry<Range<Integer>, SpeciesMention> getNearestNextSpeciesMention(Range<Integer> range, Range<Integer> boundary) {
        return species.getAllMentionCandidates().entrySet().stream()
                .filter(e -> e.getKey().getMinimum() >= range.getMaximum() && (boundary == null || boundary.containsRange(e.getKey())))
                .findFirst().orElse(null);
    }

    /**
     * @return The gold gene mentions, grouped by their IDs.
     */
    public Map<String, Set<GeneMention>> getGoldGenes() {
        return goldGenes;
    }

    public Collection<String> getGoldIds() {
        return goldIds;
    }

    public Collection<String> getGoldTaxonomyIds() {
        return goldTaxonomyIds;
    }

    /**
     * @return True: gold annotations are loaded as mentions with offsets.
     */
    public boolean isGoldHasOffsets() {
        return true;
    }

    /**
     * @return False: gold offsets are loaded as annotated.
     */
    public boolean isGoldOffsetsInferred() {
        return false;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Processing steps a document has gone through.
     */
    public enum State {
        GENES_SELECTED, SPECIES_MENTIONS_SET, REFERENCE_SPECIES_ADDED, SPECIES_CANDIDATES_ASSIGNED,
        SYNONYM_CANDIDATES_ASSIGNED, SPECIES_SCORES_ASSIGNED, SPECIES_ASSIGNED_TO_GENES
    }

    /**
     * How a mention's predicted IDs relate to the gold IDs.
     */
    public enum MentionCorrectness {
        CORRECT_ID, WRONG_ID, CANT_FIND
    }
}
