package de.alsavan.geneexpbase.genemodel;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.Range;

import cc.mallet.types.InstanceList;

/**
 * A gene mention of a document: a gold mention from a corpus or a mention to be mapped and
 * assigned a species. Offsets are character offsets into the document text, the end being
 * exclusive. Mentions are equal only to themselves, so they can be kept in hash sets while their
 * assignments change.
 */
public class GeneMention {
    /**
     * The source of a gene mention; its name labels mentions in evaluations.
     */
    public enum GeneTagger {GOLD}

    private final String docId;
    private final GeneTagger tagger;
    GeneDocument geneDocument;
    private String text;
    private Range<Integer> offsets;
    private TermNormalizer normalizer;
    private GeneName geneName;
    private GeneMention parent;
    private String compositeResolver;
    private List<String> ids = new ArrayList<>();
    private String taxonomyId;
    private List<String> taxonomyIds = new ArrayList<>();
    private Set<String> taxonomyCandidates = new LinkedHashSet<>();
    private boolean taxonomyCandidatesConjunctive;
    private final Multimap<String, GeneSpeciesOccurrence> taxonomyOccurrences;
    private final Map<String, Double> taxonomyScores;
    private Map<String, Double> processedTaxonomyScores = new HashMap<>();
    private MentionMappingResult mentionMappingResult;
    private InstanceList instances;
    private boolean rejected;
    private final List<SynHit> familyNames;
    private List<GeneMention> overlappingGoldMentions = new ArrayList<>();
    private final List<GeneSet> geneSets = new ArrayList<>();

    public GeneMention(String text, Range<Integer> offsets, String docId, GeneTagger tagger, GeneDocument geneDocument, TermNormalizer normalizer) {
        this.text = text;
        this.offsets = offsets;
        this.docId = docId;
        this.tagger = tagger;
        this.geneDocument = geneDocument;
        this.normalizer = normalizer;
        geneName = new GeneName(text, normalizer);
        taxonomyOccurrences = LinkedHashMultimap.create();
        taxonomyScores = new HashMap<>();
        familyNames = new ArrayList<>();
    }

    /**
     * A copy that shares no changeable state with <tt>source</tt>. It belongs to the same document
     * and overlaps the same gold mentions but is in no gene set yet.
     */
    public GeneMention(GeneMention source) {
        docId = source.docId;
        tagger = source.tagger;
        geneDocument = source.geneDocument;
        text = source.text;
        offsets = source.offsets;
        normalizer = source.normalizer;
        geneName = new GeneName(text, normalizer);
        geneName.alternatives.addAll(source.geneName.alternatives);
        parent = source.parent;
        compositeResolver = source.compositeResolver;
        ids = new ArrayList<>(source.ids);
        taxonomyId = source.taxonomyId;
        taxonomyIds = new ArrayList<>(source.taxonomyIds);
        taxonomyCandidates = new LinkedHashSet<>(source.taxonomyCandidates);
        taxonomyCandidatesConjunctive = source.taxonomyCandidatesConjunctive;
        taxonomyOccurrences = LinkedHashMultimap.create(source.taxonomyOccurrences);
        taxonomyScores = new HashMap<>(source.taxonomyScores);
        processedTaxonomyScores = new HashMap<>(source.processedTaxonomyScores);
        mentionMappingResult = source.mentionMappingResult != null ? new MentionMappingResult(source.mentionMappingResult, this) : null;
        instances = source.instances != null ? source.instances.shallowClone() : null;
        rejected = source.rejected;
        familyNames = new ArrayList<>(source.familyNames);
        overlappingGoldMentions = new ArrayList<>(source.overlappingGoldMentions);
    }

    public String getText() {
        return text;
    }

    /**
     * Also gives the mention a new name, without alternatives.
     */
    public void setText(String text) {
        this.text = text;
        geneName = new GeneName(text, normalizer);
    }

    public String getNormalizedText() {
        return geneName.getNormalizedText();
    }

    public TermNormalizer getNormalizer() {
        return normalizer;
    }

    /**
     * The name and normalized text of the mention follow the new normalizer; name alternatives
     * are kept.
     */
    public void setNormalizer(TermNormalizer normalizer) {
        this.normalizer = normalizer;
        GeneName oldName = geneName;
        geneName = new GeneName(text, normalizer);
        geneName.alternatives.addAll(oldName.alternatives);
    }

    public GeneName getGeneName() {
        return geneName;
    }

    public int getBegin() {
        return offsets.getMinimum();
    }

    public int getEnd() {
        return offsets.getMaximum();
    }

    public Range<Integer> getOffsets() {
        return offsets;
    }

    public void setOffsets(Range<Integer> offsets) {
        this.offsets = offsets;
    }

    public String getDocId() {
        return docId;
    }

    public GeneDocument getGeneDocument() {
        return geneDocument;
    }

    /**
     * @return The text of the sentence the mention is in or, without a sentence, the document
     * text.
     */
    public Object getDocumentContext() {
        Range<Integer> sentence = geneDocument.getOverlappingSentence(this);
        String documentText = geneDocument.getText();
        return sentence != null ? documentText.substring(sentence.getMinimum(), sentence.getMaximum()) : documentText;
    }

    public GeneMention getParent() {
        return parent;
    }

    public void setParent(GeneMention parent) {
        this.parent = parent;
    }

    public GeneTagger getTagger() {
        return tagger;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    /**
     * @return The gene IDs mapping gave this mention.
     */
    public Stream<String> getMappedIds() {
        return ids.stream();
    }

    public List<String> getAllGoldIdsAsList() {
        return overlappingGoldMentions.stream().map(GeneMention::getIds).flatMap(Collection::stream).distinct().collect(Collectors.toList());
    }

    public Set<String> getAllGoldTaxonomyIdsAsSet() {
        return overlappingGoldMentions.stream().map(GeneMention::getTaxonomyIds).flatMap(Collection::stream).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public List<String> getAllGoldTaxonomyIdsAsList() {
        return new ArrayList<>(getAllGoldTaxonomyIdsAsSet());
    }

    public boolean hasGoldMentions() {
        return !overlappingGoldMentions.isEmpty();
    }

    public Collection<GeneMention> getOverlappingGoldMentions() {
        return overlappingGoldMentions;
    }

    public void setOverlappingGoldMentions(List<GeneMention> overlappingGoldMentions) {
        this.overlappingGoldMentions = overlappingGoldMentions;
    }

    public List<String> getTaxonomyIds() {
        return taxonomyIds;
    }

    /**
     * Keeps a changeable copy of the given IDs.
     */
    public void setTaxonomyIds(Collection<String> taxonomyIds) {
        this.taxonomyIds = new ArrayList<>(taxonomyIds);
    }

    public void addTaxonomyId(String taxonomyId) {
        taxonomyIds.add(taxonomyId);
    }

    public String getTaxonomyId() {
        return taxonomyId;
    }

    public void setTaxonomyId(String taxonomyId) {
        this.taxonomyId = taxonomyId;
    }

    public Set<String> getTaxonomyCandidates() {
        return taxonomyCandidates;
    }

    /**
     * Keeps a changeable copy of the given IDs.
     */
    public void setTaxonomyCandidates(Set<String> taxonomyCandidates) {
        this.taxonomyCandidates = new LinkedHashSet<>(taxonomyCandidates);
    }

    /**
     * @return Whether the taxonomy candidates apply all together, as for compound-coordinated
     * species.
     */
    public boolean isTaxonomyCandidatesConjunctive() {
        return taxonomyCandidatesConjunctive;
    }

    public void setTaxonomyCandidatesConjunctive(boolean taxonomyCandidatesConjunctive) {
        this.taxonomyCandidatesConjunctive = taxonomyCandidatesConjunctive;
    }

    /**
     * @return A taxonomy ID occurring with the given kind for this mention.
     */
    public Optional<String> getTaxonomyCandidateWithOccurrence(GeneSpeciesOccurrence occurrence) {
        return taxonomyOccurrences.keySet().stream().filter(tax -> taxonomyOccurrences.get(tax).contains(occurrence)).findFirst();
    }

    /**
     * @return Taxonomy ID to the kinds of species evidence for the mention; a live map.
     */
    public Multimap<String, GeneSpeciesOccurrence> getTaxonomyOccurrences() {
        return taxonomyOccurrences;
    }

    public Map<String, Double> getTaxonomyScores() {
        return taxonomyScores;
    }

    public void setTaxonomyScore(String taxId, double score) {
        taxonomyScores.put(taxId, score);
    }

    public Map<String, Double> getProcessedTaxonomyScores() {
        return processedTaxonomyScores;
    }

    /**
     * Keeps the given map itself; {@link #setProcessedTaxonomyScore(String, double)} writes into
     * it.
     */
    public void setProcessedTaxonomyScores(Map<String, Double> processedTaxonomyScores) {
        this.processedTaxonomyScores = processedTaxonomyScores;
    }

    public void setProcessedTaxonomyScore(String taxId, double score) {
        processedTaxonomyScores.put(taxId, score);
    }

    public MentionMappingResult getMentionMappingResult() {
        return mentionMappingResult;
    }

    public void setMentionMappingResult(MentionMappingResult mentionMappingResult) {
        this.mentionMappingResult = mentionMappingResult;
    }

    public InstanceList getInstances() {
        return instances;
    }

    public void setInstances(InstanceList instances) {
        this.instances = instances;
    }

    /**
     * @return The candidates retrieved for the mention, per taxonomy and without restriction.
     */
    private Stream<SynHit> getCandidates() {
        if (mentionMappingResult == null)
            return Stream.empty();
        Stream<SynHit> taxCandidates = mentionMappingResult.tax2originalCandidates != null ? mentionMappingResult.tax2originalCandidates.values().stream().flatMap(List::stream) : Stream.empty();
        Stream<SynHit> unrestrictedCandidates = mentionMappingResult.candidatesNoTaxRestriction != null ? mentionMappingResult.candidatesNoTaxRestriction.stream() : Stream.empty();
        return Stream.concat(taxCandidates, unrestrictedCandidates);
    }

    public boolean hasExactCandidateMatch() {
        return getCandidates().anyMatch(SynHit::isExactMatch);
    }

    /**
     * @return Whether the mention has candidates but none of them matches exactly.
     */
    public boolean hasOnlyApproximateCandidateMatches() {
        return getCandidates().findAny().isPresent() && !hasExactCandidateMatch();
    }

    /**
     * @return The synonyms of the best candidate of each candidate list of the mention.
     */
    public Collection<String> getAllBestCandidateSynonyms() {
        if (mentionMappingResult == null)
            return List.of();
        Stream<List<SynHit>> taxCandidates = mentionMappingResult.tax2originalCandidates != null ? mentionMappingResult.tax2originalCandidates.values().stream() : Stream.empty();
        return Stream.concat(taxCandidates, Stream.of(mentionMappingResult.candidatesNoTaxRestriction)).filter(l -> l != null && !l.isEmpty()).map(l -> l.get(0).getSynonym()).filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public boolean matchesFamilyName() {
        return !familyNames.isEmpty();
    }

    public List<SynHit> getFamilyNames() {
        return familyNames;
    }

    /**
     * @return Whether the mention overlaps the long form of an abbreviation.
     */
    public boolean isAbbreviationLongForm() {
        return !geneDocument.getOverlappingAcronymLongforms(offsets).isEmpty();
    }

    /**
     * @return The gene set the mention was put into last, even if it has left the set's members
     * since.
     */
    public GeneSet getSingleGeneSet() {
        return geneSets.isEmpty() ? null : geneSets.get(geneSets.size() - 1);
    }

    public Collection<GeneSet> getGeneSets() {
        return geneSets;
    }

    public void addGeneSet(GeneSet geneSet) {
        geneSets.add(geneSet);
    }

    public void setCompositeResolver(String compositeResolver) {
        this.compositeResolver = compositeResolver;
    }

    @Override
    public String toString() {
        return text + " [" + docId + ": " + offsets.getMinimum() + "-" + offsets.getMaximum() + "] tax " + taxonomyIds;
    }
}
