package de.alsavan.geneexpbase.hpo;

/**
 * Thrown when the evaluation of an optimization instance fails.
 */
public class HpoException extends Exception {
    private static final long serialVersionUID = -6181403519216290424L;

    public HpoException(Throwable cause) {
        super(cause);
    }
}
