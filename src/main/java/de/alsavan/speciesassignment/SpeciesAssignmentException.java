/*
 * Checked exception for failures during species assignment. Each constructor passes its arguments
 * straight to the matching Exception constructor.
 */
package de.alsavan.speciesassignment;

/**
 * <p>
 * Raised when the species assignment reaches an inconsistent or erroneous state.
 * </p>
 *
 */
public class SpeciesAssignmentException extends Exception {
    public SpeciesAssignmentException() {
        super();
    }

    public SpeciesAssignmentException(String message) {
        super(message);
    }

    public SpeciesAssignmentException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpeciesAssignmentException(Throwable cause) {
        super(cause);
    }

    /**
     * enableSuppression and writableStackTrace control suppressed exceptions and stack trace
     * filling, as in Exception.
     */
    public SpeciesAssignmentException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
