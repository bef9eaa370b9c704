package de.alsavan.geneexpbase.candidateretrieval;

import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.Collection;
import java.util.List;

/**
 * Retrieves candidate genes for gene mentions from an index. The returned lists are new,
 * changeable and ordered best first.
 */
public interface CandidateRetrieval {
    /**
     * @param geneIdsFilter If not null or empty, only these genes are candidates.
     * @param organisms     If not null or empty, only genes of these taxonomy IDs are candidates.
     */
    List<SynHit> getCandidates(GeneMention gm, Collection<String> geneIdsFilter, Collection<String> organisms, QueryGenerator queryGenerator);

    List<SynHit> getCandidates(GeneMention gm, QueryGenerator queryGenerator);

    /**
     * @param ids IDs restricting the candidates; see the implementations for their kind.
     */
    List<SynHit> getCandidates(GeneMention gm, Collection<String> ids, QueryGenerator queryGenerator);

    /**
     * @return The taxonomy ID of the gene, null if the gene is unknown.
     */
    String mapGeneIdToTaxId(String geneId);
}
