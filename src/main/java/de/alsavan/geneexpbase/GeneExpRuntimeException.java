package de.alsavan.geneexpbase;

/**
 * Unchecked exception for errors, mostly I/O, that occur where no checked exception can be declared.
 */
public class GeneExpRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -4830146093645517215L;

	public GeneExpRuntimeException(Throwable cause) {
		super(cause);
	}
}
