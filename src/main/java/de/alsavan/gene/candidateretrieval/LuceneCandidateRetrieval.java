/*
 * Opens the gene record index once in the constructor and runs every search through one
 * IndexSearcher until close releases the reader. getCandidates builds one CandidateCacheKey per
 * organism, takes its hit list from the shared cache or, on a miss, from getCandidatesFromIndex,
 * and merges the lists. scoreIdsByBoWSynonyms, scoreSynonymsRecordIndex and mapGeneIdToTaxId
 * search the index directly and bypass the cache. The static counters are shared by all instances.
 */
package de.alsavan.gene.candidateretrieval;

import de.alsavan.geneexpbase.GeneExpRuntimeException;
import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.candidateretrieval.CandidateCacheKey;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneName;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;
import de.alsavan.geneexpbase.services.CacheService;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.cache.Cache;
import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Candidate retrieval from the gene record index, named by the setting "gene_record_index". The
 * index has one document per gene: gene ID and taxonomy ID as single stored terms, each name
 * field of {@link GeneRecordSynonymsQueryGenerator#ALL_FIELDS} twice, as whole normalized names
 * (field name + {@link #EXACT_SUFFIX}, stored) and as the normalized tokens of the names (field
 * name + {@link #TOKENIZED_SUFFIX}), and the map location and chromosome, only stored.
 * </p>
 * <p>
 * Every hit is a {@link GeneRecordHit} whose synonym is the record name most similar to the
 * mention; it is an exact match if that name equals the normalized mention.
 * </p>
 */
public class LuceneCandidateRetrieval implements CandidateRetrieval {
    public static final String GENE_ID = "gene_id";
    public static final String TAX_ID = "tax_id";
    public static final String SYMBOL = "symbol";
    public static final String SYNONYMS = "synonyms";
    public static final String MAP_LOCATION = "map_location";
    public static final String CHROMOSOME = "chromosome";
    /**
     * Appended to SYMBOL or SYNONYMS to name the index fields, e.g. "symbol_exact" for whole names
     * and "synonyms_tokenized" for their tokens.
     */
    public static final String EXACT_SUFFIX = "_exact";
    public static final String TOKENIZED_SUFFIX = "_tokenized";
    /**
     * Each name token must occur in one of the name fields.
     */
    public static final QueryGenerator GENE_RECORDS_CNF = new GeneRecordSynonymsQueryGenerator(false, GeneRecordSynonymsQueryGenerator.ALL_FIELDS, BooleanClause.Occur.MUST);
    /**
     * Any name token may occur in one of the name fields.
     */
    public static final QueryGenerator GENE_RECORDS_FLAT_DISJUNCTION = new GeneRecordSynonymsQueryGenerator(false, GeneRecordSynonymsQueryGenerator.ALL_FIELDS, BooleanClause.Occur.SHOULD);
    private final static Logger log = LoggerFactory.getLogger(LuceneCandidateRetrieval.class);
    /**
     * Totals add up over all instances; the getters hand out the AtomicLong itself, which callers
     * may read or reset.
     */
    private static final AtomicLong totalLuceneQueryTime = new AtomicLong();
    private static final AtomicLong totalGeneRecordFieldLoadingTime = new AtomicLong();
    private static final AtomicLong cacheHits = new AtomicLong();
    private static final AtomicLong cacheMisses = new AtomicLong();
    private final DirectoryReader indexReader;
    private final IndexSearcher indexSearcher;
    /**
     * Obtained by name from the cache service; a key with equal name, filter, generator and
     * taxonomy ID returns the stored list without a search.
     */
    private final Cache<CandidateCacheKey, List<SynHit>> cache;
    private final JaroWinklerScorer scorer = new JaroWinklerScorer();

    /**
     * Fails with IllegalArgumentException when the index path setting is missing, and with
     * IOException when the index cannot be opened.
     */
    @Inject
    public LuceneCandidateRetrieval(Configuration configuration, CacheService cacheService) throws IOException {
        String indexPath = configuration.getProperty(de.alsavan.genemapper.Configuration.GENE_RECORD_INDEX);
        if (indexPath == null)
            throw new IllegalArgumentException("The property '" + de.alsavan.genemapper.Configuration.GENE_RECORD_INDEX + "' is not specified in the configuration file.");
        log.info("Opening the gene record index at {}", indexPath);
        indexReader = DirectoryReader.open(FSDirectory.open(Paths.get(indexPath)));
        indexSearcher = new IndexSearcher(indexReader);
        cache = cacheService.getCacheManager().getCache("candidates-cache");
    }

    /**
     * @return The nanoseconds spent in index searches so far.
     */
    public static AtomicLong getTotalLuceneQueryTime() {
        return totalLuceneQueryTime;
    }

    /**
     * @return The nanoseconds spent loading the fields of found gene records so far.
     */
    public static AtomicLong getTotalGeneRecordFieldLoadingTime() {
        return totalGeneRecordFieldLoadingTime;
    }

    public static AtomicLong getCacheHits() {
        return cacheHits;
    }

    public static AtomicLong getCacheMisses() {
        return cacheMisses;
    }

    /**
     * Searches once per organism, or once without restriction if there are none, and merges the
     * hits: descending by lexical score, ties broken by descending Lucene score.
     */
    @Override
    public List<SynHit> getCandidates(GeneMention gm, Collection<String> geneIdsFilter, Collection<String> organisms, QueryGenerator queryGenerator) {
        List<SynHit> candidates = new ArrayList<>();
        // A null or empty organism collection becomes a single null taxonomy ID, for which
        // generateQuery adds no taxonomy filter; organisms "a" and "b" give two searches whose
        // hits are concatenated.
        for (String organism : organisms == null || organisms.isEmpty() ? Collections.<String>singleton(null) : organisms) {
            // A new key for each organism, because a key is stored in the cache and its equality
            // and hash depend on the taxonomy ID set just below.
            CandidateCacheKey key = new CandidateCacheKey(gm.getGeneName());
            key.setGeneIdsFilter(geneIdsFilter);
            key.setQueryGenerator(queryGenerator);
            key.setTaxId(organism);
            List<SynHit> hits = cache.get(key);
            if (hits == null) {
                cacheMisses.incrementAndGet();
                hits = getCandidatesFromIndex(key);
                // Empty lists are stored as well, so a name without hits is not searched again.
                cache.put(key, hits);
            } else {
                cacheHits.incrementAndGet();
            }
            candidates.addAll(hits);
        }
        // reversed() turns the whole chained comparator round, so both keys sort descending:
        // lexical 0.9 with Lucene 3.0 comes before 0.9 with 2.0, which comes before 0.8 with 10.0.
        candidates.sort(Comparator.comparingDouble(SynHit::getLexicalScore).thenComparingDouble(SynHit::getLuceneScore).reversed());
        return candidates;
    }

    @Override
    public List<SynHit> getCandidates(GeneMention gm, QueryGenerator queryGenerator) {
        return getCandidates(gm, null, null, queryGenerator);
    }

    /**
     * @param organisms The taxonomy IDs to restrict the candidates to, as the callers pass them.
     */
    @Override
    public List<SynHit> getCandidates(GeneMention gm, Collection<String> organisms, QueryGenerator queryGenerator) {
        return getCandidates(gm, null, organisms, queryGenerator);
    }

    /**
     * Searches for the key without the cache, so the key's query generator must be set; the search
     * time and each record's loading time go to the static counters.
     */
    private List<SynHit> getCandidatesFromIndex(CandidateCacheKey key) {
        try {
            long queryStart = System.nanoTime();
            TopDocs topDocs = indexSearcher.search(key.generateQuery(), key.getMaxHits());
            totalLuceneQueryTime.addAndGet(System.nanoTime() - queryStart);
            String normalizedName = key.getGeneName().getNormalizedText();
            List<SynHit> hits = new ArrayList<>();
            for (ScoreDoc scoreDoc : topDocs.scoreDocs) {
                long loadingStart = System.nanoTime();
                Document record = indexSearcher.doc(scoreDoc.doc);
                totalGeneRecordFieldLoadingTime.addAndGet(System.nanoTime() - loadingStart);
                String bestName = null;
                String bestField = null;
                // The null check always takes the first name, even at score 0; a record with no
                // stored names gives a null synonym, a null source and a lexical score of 0.
                double bestScore = 0;
                for (String field : GeneRecordSynonymsQueryGenerator.ALL_FIELDS) {
                    for (String name : record.getValues(field + EXACT_SUFFIX)) {
                        double score = scorer.getScore(normalizedName, name);
                        // A later name replaces the best one on a strictly higher score or when it
                        // equals the normalized mention; for mention "il 2 receptor", the names
                        // "il 2 r" and "il 2 receptor" give the second even if the scorer ties
                        // them.
                        if (bestName == null || score > bestScore || name.equals(normalizedName)) {
                            bestName = name;
                            bestField = field;
                            bestScore = score;
                        }
                    }
                }
                GeneRecordHit hit = toHit(record, bestName, bestScore, bestField);
                // Overrides the constructor's rule of a lexical score of at least 1, so only
                // string equality with the normalized mention marks an exact match.
                hit.setExactMatch(normalizedName.equals(bestName));
                hit.setTaxId(record.get(TAX_ID));
                hit.setLuceneScore(scoreDoc.score);
                hits.add(hit);
            }
            return hits;
        } catch (IOException e) {
            log.error("Could not read the gene record index.");
            throw new GeneExpRuntimeException(e);
        }
    }

    /**
     * Copies the record's stored fields into a hit; the symbol is null when the record has none,
     * and Lucene gives an empty synonym array rather than null.
     */
    private static GeneRecordHit toHit(Document record, String synonym, double lexicalScore, String source) {
        return new GeneRecordHit(synonym, lexicalScore, record.get(GENE_ID), source, record.get(SYMBOL + EXACT_SUFFIX),
                record.getValues(SYNONYMS + EXACT_SUFFIX), record.get(MAP_LOCATION), record.get(CHROMOSOME));
    }

    /**
     * The context tokens are joined to one name for <tt>queryGenerator</tt>; the search is not
     * cached.
     */
    @Override
    public List<SynHit> scoreIdsByBoWSynonyms(List<String> contextTokens, Set<String> geneIds, QueryGenerator queryGenerator) {
        // Returns an unmodifiable empty list without any search when either input is empty.
        if (contextTokens.isEmpty() || geneIds.isEmpty())
            return Collections.emptyList();
        // Joining with spaces turns the tokens "IL" and "2" into one name, "IL 2"; the
        // TermNormalizer passed along turns that into "il 2".
        CandidateCacheKey key = new CandidateCacheKey(new GeneName(String.join(" ", contextTokens), new TermNormalizer()));
        key.setGeneIdsFilter(geneIds);
        key.setQueryGenerator(queryGenerator);
        return getCandidatesFromIndex(key);
    }

    /**
     * For each gene ID, searches its record once per given name and keeps the highest Lucene
     * score: names scoring 2.5 and 4.1 give 4.1, and no names or no match give 0.
     */
    @Override
    public Pair<Map<String, Double>, Map<String, Set<String>>> scoreSynonymsRecordIndex(String queryType, Map<String, Collection<GeneName>> ids2entities, Function<GeneRecordHit, String[]> nameFunc, GeneRecordSynonymsQueryGenerator queryGenerator) {
        Map<String, Double> scores = new HashMap<>();
        Map<String, Set<String>> names = new HashMap<>();
        try {
            for (String id : ids2entities.keySet()) {
                double bestScore = 0;
                for (GeneName name : ids2entities.get(id)) {
                    CandidateCacheKey key = new CandidateCacheKey(name);
                    // A one-ID filter limits the search to that gene's record; as a FILTER clause
                    // it leaves the score unchanged.
                    key.setGeneIdsFilter(Set.of(id));
                    key.setQueryGenerator(queryGenerator);
                    ScoreDoc[] hits = indexSearcher.search(key.generateQuery(), 1).scoreDocs;
                    if (hits.length > 0)
                        bestScore = Math.max(bestScore, hits[0].score);
                }
                scores.put(id, bestScore);
                if (nameFunc != null) {
                    // Looked up even when no name matched; toHit then gets no synonym or score, so
                    // nameFunc reads only the record's names, and the HashSet drops repeated ones.
                    Document record = getRecord(id);
                    if (record != null)
                        names.put(id, new HashSet<>(Arrays.asList(nameFunc.apply(toHit(record, null, 0, null)))));
                }
            }
        } catch (IOException e) {
            log.error("Could not read the gene record index for the {} scores of the gene names.", queryType);
            throw new GeneExpRuntimeException(e);
        }
        return Pair.of(scores, names);
    }

    @Override
    public String mapGeneIdToTaxId(String geneId) {
        try {
            Document record = getRecord(geneId);
            return record != null ? record.get(TAX_ID) : null;
        } catch (IOException e) {
            log.error("Could not read the gene record index.");
            throw new GeneExpRuntimeException(e);
        }
    }

    /**
     * @return The record of the gene ID, or null if the index has none.
     */
    private Document getRecord(String geneId) throws IOException {
        // If several records share the ID, only the best-scoring one is used.
        ScoreDoc[] hits = indexSearcher.search(new TermQuery(new Term(GENE_ID, geneId)), 1).scoreDocs;
        return hits.length > 0 ? indexSearcher.doc(hits[0].doc) : null;
    }

    @Override
    public void close() {
        try {
            // After this, searches through this object fail, because the searcher reads through
            // the closed reader.
            indexReader.close();
        } catch (IOException e) {
            throw new GeneExpRuntimeException(e);
        }
    }
}
