package de.alsavan.genemapper.utils;

/**
 * Unchecked exception of the gene mapping components, for failures where no checked exception can
 * be declared.
 */
public class GeneMapperRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -5262470946319815034L;

    public GeneMapperRuntimeException(Throwable cause) {
        super(cause);
    }
}
