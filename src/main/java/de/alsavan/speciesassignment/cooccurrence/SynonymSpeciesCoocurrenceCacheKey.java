/*
 * Serves as a value-based key for caching synonym species co-occurrence results: two keys are
 * equal exactly when synonym, filter tax set and the three weights match, and hashCode hashes the
 * same five fields so equal keys land in the same bucket.
 */
package de.alsavan.speciesassignment.cooccurrence;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class SynonymSpeciesCoocurrenceCacheKey implements Serializable {
    private final String synonym;
    private Set<String> filterTax;
    private final double docWeight;
    private final double meshWeight;
    private final double sentWeight;

    public SynonymSpeciesCoocurrenceCacheKey(String synonym, Set<String> filterTax, double docWeight,
                                             double meshWeight, double sentWeight) {
        this.synonym = synonym;
        // A null filter set stays null; otherwise the set is copied so later changes to the
        // caller's set cannot change this key's hash after it has been stored.
        if (filterTax != null)
            this.filterTax = new HashSet<>(filterTax);
        this.docWeight = docWeight;
        this.meshWeight = meshWeight;
        this.sentWeight = sentWeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SynonymSpeciesCoocurrenceCacheKey cacheKey = (SynonymSpeciesCoocurrenceCacheKey) o;
        return Double.compare(cacheKey.docWeight, docWeight) == 0 && Double.compare(cacheKey.meshWeight, meshWeight) == 0 && Double.compare(cacheKey.sentWeight, sentWeight) == 0 && synonym.equals(cacheKey.synonym) && Objects.equals(filterTax, cacheKey.filterTax);
    }

    @Override
    public int hashCode() {
        return Objects.hash(synonym, filterTax, docWeight, meshWeight, sentWeight);
    }
}
