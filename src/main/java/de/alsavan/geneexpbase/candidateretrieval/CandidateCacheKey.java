/*
 * Carries the inputs of one candidate search and serves both as the query generator's input and as
 * a cache key. Callers construct it with the gene name and then set the filter, generator and
 * taxonomy ID; generateQuery needs the generator to be set. Equality and hash read the mutable
 * fields, so a key must not change once it is stored.
 */
package de.alsavan.geneexpbase.candidateretrieval;

import de.alsavan.geneexpbase.genemodel.GeneName;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

import org.apache.lucene.search.Query;

/**
 * All that determines a candidate search: the gene name, the gene ID filter, the query generator
 * and the taxonomy ID. Keys are equal when all four are.
 */
public class CandidateCacheKey implements Serializable {
    private static final long serialVersionUID = -4473622380939651752L;
    /**
     * The same for every key, and therefore left out of equality and hash.
     */
    private static final int MAX_HITS = 100;
    private final GeneName geneName;
    private Collection<String> geneIdsFilter;
    private QueryGenerator queryGenerator;
    private String taxId;

    public CandidateCacheKey(GeneName geneName) {
        this.geneName = geneName;
    }

    public GeneName getGeneName() {
        return geneName;
    }

    public Collection<String> getGeneIdsFilter() {
        return geneIdsFilter;
    }

    public void setGeneIdsFilter(Collection<String> geneIdsFilter) {
        this.geneIdsFilter = geneIdsFilter;
    }

    public void setQueryGenerator(QueryGenerator queryGenerator) {
        this.queryGenerator = queryGenerator;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public Query generateQuery() {
        return queryGenerator.generateQuery(this);
    }

    /**
     * @return The number of best hits a search keeps.
     */
    public int getMaxHits() {
        return MAX_HITS;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CandidateCacheKey that = (CandidateCacheKey) o;
        // The filter collections compare by their own equals, so a List and a Set of the same IDs
        // make different keys, and the order of a list counts.
        return Objects.equals(geneName, that.geneName) && Objects.equals(geneIdsFilter, that.geneIdsFilter) && Objects.equals(queryGenerator, that.queryGenerator) && Objects.equals(taxId, that.taxId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(geneName, geneIdsFilter, queryGenerator, taxId);
    }
}
