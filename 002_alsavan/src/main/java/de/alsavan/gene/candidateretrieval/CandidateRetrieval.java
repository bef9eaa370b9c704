package de.alsavan.gene.candidateretrieval;

/**
 * Candidate retrieval from the gene record index, which holds one document per gene with its
 * names and further record data.
 */
public interface CandidateRetrieval extends de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval {
    /**
     * Releases the index.
     */
    void close();
}
