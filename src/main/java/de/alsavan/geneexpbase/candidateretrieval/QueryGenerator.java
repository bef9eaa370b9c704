package de.alsavan.geneexpbase.candidateretrieval;

import java.io.Serializable;

import org.apache.lucene.search.Query;

/**
 * Creates the Lucene query searching candidates for the gene name of a cache key. Generators
 * with the same class and name are equal, so they can be part of cache keys.
 */
public abstract class QueryGenerator implements Serializable {
    private static final long serialVersionUID = 2206245651342866208L;

    public abstract Query generateQuery(CandidateCacheKey key);

    public abstract String getName();

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass() && getName().equals(((QueryGenerator) o).getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
