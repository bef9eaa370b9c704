package de.alsavan.geneexpbase.data;

/**
 * Thrown when corpus documents cannot be loaded.
 */
public class DocumentLoadingException extends Exception {

    private static final long serialVersionUID = 3904163383562104227L;

    public DocumentLoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
