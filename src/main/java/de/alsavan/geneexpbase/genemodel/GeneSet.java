package de.alsavan.geneexpbase.genemodel;

import de.alsavan.geneexpbase.candidateretrieval.SynHit;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.commons.lang3.Range;

/**
 * Gene mentions of one document that are taken to refer to the same gene, e.g. an acronym and
 * its long form or repeated mentions of one name. A set holds each mention once and is equal only
 * to itself, so it can be found in the mentions' membership lists while its members change.
 */
public class GeneSet extends AbstractCollection<GeneMention> {
    private final Set<GeneMention> members = new LinkedHashSet<>();
    private final Map<String, Map<String, Double>> id2contextScores = new HashMap<>();

    public GeneSet(Collection<GeneMention> members) {
        this.members.addAll(members);
    }

    /**
     * A copy with other members; the context scores are copied.
     */
    GeneSet(GeneSet source, Collection<GeneMention> members) {
        this(members);
        source.id2contextScores.forEach((id, scores) -> id2contextScores.put(id, new HashMap<>(scores)));
    }

    @Override
    public Iterator<GeneMention> iterator() {
        return members.iterator();
    }

    @Override
    public int size() {
        return members.size();
    }

    @Override
    public boolean add(GeneMention gm) {
        return members.add(gm);
    }

    @Override
    public boolean remove(Object o) {
        return members.remove(o);
    }

    /**
     * @return Per taxonomy ID, the number of members for which it occurs with the given kind.
     */
    public Map<String, Integer> getSpeciesOccurrenceCounts(GeneSpeciesOccurrence occurrence) {
        Map<String, Integer> counts = new HashMap<>();
        for (GeneMention gm : members) {
            gm.getTaxonomyOccurrences().keySet().stream().filter(tax -> gm.getTaxonomyOccurrences().get(tax).contains(occurrence)).forEach(tax -> counts.merge(tax, 1, Integer::sum));
        }
        return counts;
    }

    public Stream<GeneMention> getGeneMentionsWithSpeciesOccurrence(GeneSpeciesOccurrence occurrence) {
        return members.stream().filter(gm -> gm.getTaxonomyOccurrences().containsValue(occurrence));
    }

    /**
     * @return Gene ID to context feature name to score.
     */
    public Map<String, Map<String, Double>> getId2contextScores() {
        return id2contextScores;
    }

    public void addContextScore(String geneId, String featureName, double score) {
        id2contextScores.computeIfAbsent(geneId, k -> new HashMap<>()).put(featureName, score);
    }

    /**
     * The document tokens within <tt>windowSize</tt> tokens to the left and right of each member,
     * in document order.
     *
     * @param windowSize     The number of tokens taken on each side of a member.
     * @param excludedTokens Tokens to leave out.
     * @param excludeGenes   Whether to leave out tokens of the document's gene mentions.
     * @param distinct       Whether to give each token once only.
     */
    public Stream<String> getDocumentContext(int windowSize, Set<String> excludedTokens, boolean excludeGenes, boolean distinct) {
        if (members.isEmpty())
            return Stream.empty();
        GeneDocument document = members.iterator().next().getGeneDocument();
        List<Range<Integer>> tokens = document.getTokenOffsets();
        Set<Integer> window = new TreeSet<>();
        for (GeneMention gm : members) {
            int first = -1;
            int last = -1;
            for (int i = 0; i < tokens.size(); i++) {
                if (GeneDocument.overlaps(tokens.get(i), gm.getOffsets())) {
                    if (first < 0)
                        first = i;
                    last = i;
                }
            }
            for (int i = Math.max(0, first - windowSize); first >= 0 && i <= Math.min(tokens.size() - 1, last + windowSize); i++)
                window.add(i);
        }
        Stream<String> context = window.stream().map(tokens::get)
                .filter(token -> !excludeGenes || document.getOverlappingGenes(token).findAny().isEmpty())
                .map(token -> document.getText().substring(token.getMinimum(), token.getMaximum()))
                .filter(token -> !excludedTokens.contains(token));
        return distinct ? context.distinct() : context;
    }

    /**
     * @return The IDs of the candidates retrieved for the members.
     */
    public Stream<String> getCandidateGeneIds() {
        return members.stream().map(GeneMention::getMentionMappingResult)
                .filter(mmr -> mmr != null && mmr.tax2originalCandidates != null)
                .flatMap(mmr -> mmr.tax2originalCandidates.values().stream())
                .flatMap(List::stream).map(SynHit::getId).distinct();
    }
}
