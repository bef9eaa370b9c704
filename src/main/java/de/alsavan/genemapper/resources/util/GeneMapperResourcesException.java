/*
 * Checked exception whose constructors each delegate to the matching Exception constructor, so
 * message and cause behave exactly as in java.lang.Exception.
 */
package de.alsavan.genemapper.resources.util;

public class GeneMapperResourcesException extends Exception {

    private static final long serialVersionUID = -2054381307397661768L;

    public GeneMapperResourcesException() {
    }


    /**
     * Passing false for writableStackTrace leaves no stack trace, and false for enableSuppression
     * makes addSuppressed ignore added exceptions.
     */
    public GeneMapperResourcesException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public GeneMapperResourcesException(String message, Throwable cause) {
        super(message, cause);
    }

    public GeneMapperResourcesException(String message) {
        super(message);
    }

    public GeneMapperResourcesException(Throwable cause) {
        super(cause);
    }

}
