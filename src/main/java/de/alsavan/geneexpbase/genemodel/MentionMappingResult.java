/*
 * Holds one gene mention's candidate hits, keyed by taxonomy ID, for each stage of mapping:
 * original retrieval, lexical reranking with its ranking instances, semantic ordering,
 * balanced-score ordering and the final ranking, plus one list with no taxonomy restriction. The
 * package-private copy constructor carries all stages over to another mention. Each copied map and
 * list is new, so later edits on one result leave the other alone. setFinalRankedCandidates
 * creates the final map on first use, so it can be called before any other stage has filled
 * anything.
 */
package de.alsavan.geneexpbase.genemodel;

import de.alsavan.geneexpbase.candidateretrieval.SynHit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cc.mallet.types.InstanceList;

/**
 * The candidates of one gene mention through the steps of mapping, each per taxonomy ID. A map
 * stays null until the step that fills it has run.
 */
public class MentionMappingResult {
    /**
     * The hit standing for "no candidate"; it has no ID.
     */
    public static final SynHit REJECTION = new SynHit(null, 0, null, null);

    /**
     * Whether the mention was matched exactly or approximately; the copy constructor carries it
     * over unchanged.
     */
    public enum MatchType {EXACT, APPROX}

    public GeneMention mappedMention;
    public MatchType matchType;
    public Map<String, List<SynHit>> tax2originalCandidates;
    public List<SynHit> candidatesNoTaxRestriction;
    public Map<String, List<SynHit>> tax2lexicallyRerankedCandidates;
    public Map<String, InstanceList> tax2originalCandidateRankingInstances;
    public Map<String, List<SynHit>> tax2semanticallyOrderedCandidates;
    public Map<String, List<SynHit>> tax2balancedScoreOrderedCandidates;
    public Map<String, List<SynHit>> tax2finalRankedCandidates;

    public MentionMappingResult() {
    }

    public MentionMappingResult(GeneMention mappedMention) {
        this.mappedMention = mappedMention;
    }

    /**
     * Copies the maps and lists of <tt>source</tt>; the hits themselves are shared.
     */
    MentionMappingResult(MentionMappingResult source, GeneMention mappedMention) {
        this.mappedMention = mappedMention;
        matchType = source.matchType;
        tax2originalCandidates = copy(source.tax2originalCandidates);
        candidatesNoTaxRestriction = source.candidatesNoTaxRestriction != null ? new ArrayList<>(source.candidatesNoTaxRestriction) : null;
        tax2lexicallyRerankedCandidates = copy(source.tax2lexicallyRerankedCandidates);
        // Only the map is new; each InstanceList object is shared with the source.
        tax2originalCandidateRankingInstances = source.tax2originalCandidateRankingInstances != null ? new HashMap<>(source.tax2originalCandidateRankingInstances) : null;
        tax2semanticallyOrderedCandidates = copy(source.tax2semanticallyOrderedCandidates);
        tax2balancedScoreOrderedCandidates = copy(source.tax2balancedScoreOrderedCandidates);
        tax2finalRankedCandidates = copy(source.tax2finalRankedCandidates);
    }

    /**
     * A null map stays null, so an unfilled stage stays unfilled in the copy; each list is copied,
     * so adding hits to the copy does not touch the source.
     */
    private static Map<String, List<SynHit>> copy(Map<String, List<SynHit>> map) {
        if (map == null)
            return null;
        Map<String, List<SynHit>> copy = new HashMap<>();
        map.forEach((tax, hits) -> copy.put(tax, new ArrayList<>(hits)));
        return copy;
    }

    /**
     * A second call with the same taxId replaces the earlier list, and the list is stored as
     * given, not copied.
     */
    public void setFinalRankedCandidates(String taxId, List<SynHit> candidates) {
        if (tax2finalRankedCandidates == null)
            tax2finalRankedCandidates = new HashMap<>();
        tax2finalRankedCandidates.put(taxId, candidates);
    }
}
