/*
 * Looks up orthology records for a gene ID. The records are loaded lazily from a file on first
 * lookup and indexed twice, by their gene ID and by their other gene ID, so a query matches a gene
 * on either side of a pair. The constructor only stores the file. When no file is given, both
 * indexes are set to empty maps at once, which turns the lazy load into a no-op.
 * getOrthologsInSpecies builds on getOrthologs and narrows its result by taxonomy ID. Both methods
 * consult the cache first and store what they compute under a key made of the gene ID and an
 * optional target taxonomy ID.
 */
package de.alsavan.geneexpbase.genemodel;

import com.google.common.collect.Sets;

import de.alsavan.java.utilities.FileUtilities;
import de.alsavan.java.utilities.cache.CacheAccess;
import de.alsavan.java.utilities.cache.NoOpCacheAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneOrthologs {
    private final static Logger log = LoggerFactory.getLogger(GeneOrthologs.class);
    private static GeneOrthologs instance;
    private Map<String, Set<OrthologyRecord>> recordsByOtherGeneId;
    /**
     * Stays null until the file has been read, and readOrthologsFile uses that null as its only
     * signal that loading is still pending.
     */
    private Map<String, Set<OrthologyRecord>> recordsByGeneId;
    private final CacheAccess<OrthologKey, Set<OrthologyRecord>> cache;
    private File geneOrthologsFile;

    @Inject
    public GeneOrthologs(@Nullable @Named("gene_orthologs") File geneOrthologsFile) {
        if (geneOrthologsFile != null) {
            log.info("Reading gene orthologs from {}", geneOrthologsFile);
            this.geneOrthologsFile = geneOrthologsFile;
        } else {
            log.warn("The path to the gene orthologs file was not specified. No ortholog information can be used.");
            // Making both maps non-null here means readOrthologsFile never tries to open a null
            // file.
            recordsByGeneId = recordsByOtherGeneId = Collections.emptyMap();
        }

        cache = new NoOpCacheAccess<>("", "");
    }

    /**
     * Synchronized, with the null check inside the lock, so that concurrent first lookups read the
     * file only once.
     */
    private synchronized void readOrthologsFile() {
        if (this.recordsByGeneId == null) {
            log.info("Reading gene orthologs from {}", geneOrthologsFile);
            try (BufferedReader br = FileUtilities.getReaderFromFile(geneOrthologsFile)) {
                // Comment lines starting with "#" are dropped, and every other line becomes
                // exactly one record.
                List<OrthologyRecord> recordList = br.lines().filter(line -> !line.startsWith("#")).map(OrthologyRecord::new).collect(Collectors.toList());
                this.recordsByGeneId = recordList.stream().collect(Collectors.groupingBy(OrthologyRecord::getGeneId, HashMap::new, Collectors.toSet()));
                this.recordsByOtherGeneId = recordList.stream().collect(Collectors.groupingBy(OrthologyRecord::getOtherGeneId, HashMap::new, Collectors.toSet()));
            } catch (IOException e) {
                e.printStackTrace();
                // On a read failure both indexes become empty rather than staying null, so the
                // file is not retried on later calls and every lookup yields an empty set.
                recordsByGeneId = recordsByOtherGeneId = Collections.emptyMap();
            }
            log.info("Done.");
        }
    }

    public Set<OrthologyRecord> getOrthologs(String geneId) {
        OrthologKey key = new OrthologKey(geneId);
        Set<OrthologyRecord> orthologyRecords = cache.get(key);
        if (orthologyRecords == null) {
            this.readOrthologsFile();
            // A record pairing A with B sits under A in recordsByGeneId and under B in
            // recordsByOtherGeneId, so querying either A or B finds it. The set union keeps a
            // record only once even if it appears in both indexes, and copying into a HashSet
            // detaches the cached value from the union view.
            orthologyRecords = new HashSet<>(Sets.union(recordsByGeneId.getOrDefault(geneId, Collections.emptySet()), recordsByOtherGeneId.getOrDefault(geneId, Collections.emptySet())));
            cache.put(key, orthologyRecords);
        }
        return orthologyRecords;
    }

    public Set<OrthologyRecord> getOrthologsInSpecies(String geneId, String targetTaxId) {
        OrthologKey key = new OrthologKey(geneId, targetTaxId);
        Set<OrthologyRecord> orthologyRecords = cache.get(key);
        if (orthologyRecords == null) {
            this.readOrthologsFile();
            // A record passes if either side's taxonomy ID equals the target. If the target is the
            // query gene's own taxon, every record from getOrthologs is kept.
            orthologyRecords = getOrthologs(geneId).stream().filter(r -> r.getTaxId().equals(targetTaxId) || r.getOtherTaxId().equals(targetTaxId)).collect(Collectors.toSet());
            cache.put(key, orthologyRecords);
        }
        return orthologyRecords;
    }

    /**
     * Cache key where targetTaxId is null for all-species lookups, so getOrthologs and
     * getOrthologsInSpecies for the same gene never share an entry; Objects.equals and
     * Objects.hash treat the null consistently.
     */
    private static class OrthologKey implements Serializable {
        private final String geneId;
        private final String targetTaxId;

        public OrthologKey(String geneId) {
            this(geneId, null);
        }

        public OrthologKey(String geneId, String targetTaxId) {
            this.geneId = geneId;
            this.targetTaxId = targetTaxId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            OrthologKey that = (OrthologKey) o;
            return Objects.equals(geneId, that.geneId) && Objects.equals(targetTaxId, that.targetTaxId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(geneId, targetTaxId);
        }
    }
}
