// Stand-in for the AhoCorasickOptimized class of the outside com.lahodiuk.ahocorasick library, which no registry serves.
package com.lahodiuk.ahocorasick;

import java.util.List;

/**
 * An automaton over a set of patterns. Its only caller builds it and calls no search method, so
 * it keeps the patterns only.
 */
public class AhoCorasickOptimized {
    private final List<String> patterns;

    public AhoCorasickOptimized(String... patterns) {
        this.patterns = List.of(patterns);
    }
}
