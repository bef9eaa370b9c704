package de.alsavan.genemapper.disambig;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Identifies the context item scores of a set of gene IDs for one context: the gene IDs, the hash
 * of the context text, the context item field and whether the best item text was asked for. Keys
 * are equal when all four are.
 */
public class ContextScoreCacheKey implements Serializable {
    private static final long serialVersionUID = 5308135542780265907L;
    private final Set<String> geneIds;
    private final byte[] contextHash;
    private final String field;
    private final boolean withBestItemText;

    public ContextScoreCacheKey(Set<String> geneIds, byte[] contextHash, String field, boolean withBestItemText) {
        this.geneIds = new HashSet<>(geneIds);
        this.contextHash = contextHash;
        this.field = field;
        this.withBestItemText = withBestItemText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContextScoreCacheKey that = (ContextScoreCacheKey) o;
        return withBestItemText == that.withBestItemText && geneIds.equals(that.geneIds) && Arrays.equals(contextHash, that.contextHash) && Objects.equals(field, that.field);
    }

    @Override
    public int hashCode() {
        return Objects.hash(geneIds, Arrays.hashCode(contextHash), field, withBestItemText);
    }
}
