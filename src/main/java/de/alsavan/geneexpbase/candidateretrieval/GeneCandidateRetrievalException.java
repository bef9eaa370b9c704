/*
 * Checked exception for a failed candidate retrieval, so unlike GeneExpRuntimeException, callers
 * must catch or declare it; it carries a message, a cause or both.
 */
package de.alsavan.geneexpbase.candidateretrieval;

/**
 * Thrown when candidate genes for gene mentions cannot be retrieved.
 */
public class GeneCandidateRetrievalException extends Exception {

    private static final long serialVersionUID = -5003546046383522318L;

    public GeneCandidateRetrievalException(String message) {
        super(message);
    }

    public GeneCandidateRetrievalException(Throwable cause) {
        super(cause);
    }

    public GeneCandidateRetrievalException(String message, Throwable cause) {
        super(message, cause);
    }
}
