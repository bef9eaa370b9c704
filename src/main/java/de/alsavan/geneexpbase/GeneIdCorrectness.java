package de.alsavan.geneexpbase;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.scoring.Scorer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Tells how the IDs predicted for a gene mention relate to its gold IDs, for the inspection files.
 */
public class GeneIdCorrectness {

    /**
     * The gold IDs are the mention's own if the document's gold has offsets, else those of the
     * document. A mention is CORRECT_ID if one of its predicted IDs is a gold ID. Otherwise it is
     * WRONG_ID if the retrieval, restricted to the gold IDs, finds a candidate whose synonym is
     * at least as similar to the mention as the threshold, and CANT_FIND if not.
     *
     * @param idType "taxonomy" for taxonomy IDs, whose candidates are restricted to the gold taxa;
     *               otherwise gene IDs.
     */
    public static GeneDocument.MentionCorrectness getIdCorrectnessLevel(GeneMention gm, String idType, CandidateRetrieval candidateRetrieval, QueryGenerator queryGenerator, Scorer scorer, double threshold) {
        boolean taxonomy = idType.equals("taxonomy");
        GeneDocument document = gm.getGeneDocument();
        Collection<String> goldIds;
        if (document.isGoldHasOffsets())
            goldIds = taxonomy ? gm.getAllGoldTaxonomyIdsAsSet() : gm.getAllGoldIdsAsList();
        else
            goldIds = taxonomy ? document.getGoldTaxonomyIds() : document.getGoldIds();
        List<String> predictedIds = taxonomy ? gm.getTaxonomyIds() : gm.getMappedIds().collect(Collectors.toList());
        if (predictedIds.stream().anyMatch(goldIds::contains))
            return GeneDocument.MentionCorrectness.CORRECT_ID;
        if (goldIds.isEmpty())
            return GeneDocument.MentionCorrectness.CANT_FIND;
        List<SynHit> candidates = taxonomy ? candidateRetrieval.getCandidates(gm, goldIds, queryGenerator) : candidateRetrieval.getCandidates(gm, goldIds, Collections.emptySet(), queryGenerator);
        if (candidates.stream().anyMatch(candidate -> scorer.getScore(gm.getNormalizedText(), candidate.getSynonym()) >= threshold))
            return GeneDocument.MentionCorrectness.WRONG_ID;
        return GeneDocument.MentionCorrectness.CANT_FIND;
    }
}
