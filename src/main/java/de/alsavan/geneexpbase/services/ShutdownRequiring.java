package de.alsavan.geneexpbase.services;

/**
 * Implemented by components holding external resources that must be released at the end.
 */
public interface ShutdownRequiring {
    void shutdown();
}
