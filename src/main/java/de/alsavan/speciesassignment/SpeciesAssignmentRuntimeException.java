/*
 * Unchecked counterpart of SpeciesAssignmentException, for failures that callers need not declare.
 * Each constructor hands its arguments directly to RuntimeException.
 */
package de.alsavan.speciesassignment;

/**
 * <p>
 * Raised when the species assignment reaches an inconsistent or erroneous state.
 * </p>
 *
 */
public class SpeciesAssignmentRuntimeException extends RuntimeException {
    public SpeciesAssignmentRuntimeException() {
        super();
    }

    public SpeciesAssignmentRuntimeException(String message) {
        super(message);
    }

    public SpeciesAssignmentRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpeciesAssignmentRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * The two flags switch suppressed-exception recording and stack trace capture, as in
     * RuntimeException.
     */
    public SpeciesAssignmentRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
