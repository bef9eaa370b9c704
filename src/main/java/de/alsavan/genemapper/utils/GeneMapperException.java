package de.alsavan.genemapper.utils;

/**
 * Checked exception of the gene mapping components, wrapping the failure that caused it.
 */
public class GeneMapperException extends Exception {

    private static final long serialVersionUID = 2870146413523374862L;

    public GeneMapperException(Throwable cause) {
        super(cause);
    }
}
