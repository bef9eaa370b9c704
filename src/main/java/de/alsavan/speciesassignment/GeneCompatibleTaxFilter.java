/*
 * Narrows a set of offered taxonomy IDs to those for which a gene synonym is found that is close
 * enough to the gene mention. checkForCompatibleTaxonomyCandidates retrieves candidates restricted
 * to the offered IDs and scores each synonym against the mention's normalized text with the given
 * Scorer. It keeps the IDs that score above the configured threshold and intersects them with the
 * offered set.
 */
package de.alsavan.speciesassignment;

import com.google.common.collect.Sets;

import de.alsavan.gene.candidateretrieval.LuceneCandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.scoring.Scorer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class GeneCompatibleTaxFilter {
    private final CandidateRetrieval candidateRetrieval;

    @Inject
    public GeneCompatibleTaxFilter(CandidateRetrieval candidateRetrieval) {
        this.candidateRetrieval = candidateRetrieval;
    }

    public Set<String> checkForCompatibleTaxonomyCandidates(GeneMention gm, Set<String> offeredTaxIds, Scorer scorer, Parameters parameterMap) {
        List<SynHit> candidates = candidateRetrieval.getCandidates(gm, offeredTaxIds, LuceneCandidateRetrieval.GENE_RECORDS_CNF);
        double synhitGenMentionSimilaryThreshold = parameterMap.getDouble("species_assignment.singular.synonym_similarity_threshold");
        Set<String> foundTaxIds = new HashSet<>();
        for (SynHit sh : candidates) {
            // The comparison is strict, so with a threshold of 0.8 a hit scoring exactly 0.8 is
            // dropped.
            if (scorer.getScore(sh.getSynonym(), gm.getNormalizedText()) > synhitGenMentionSimilaryThreshold) {
                foundTaxIds.add(sh.getTaxId());
            }
        }
        // keep only the offered taxonomy IDs with a sufficiently similar gene synonym
        return Sets.intersection(offeredTaxIds, foundTaxIds).stream().collect(Collectors.toSet());
    }
}
