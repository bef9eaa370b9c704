/*
 * Retrieves gene name candidates from a Lucene index on disk in which each document holds a gene
 * ID, a taxonomy ID and names in exact and tokenized fields. The query comes from the
 * CandidateCacheKey. Each hit is rescored by Jaro-Winkler similarity between the mention's
 * normalized name and the best of its exact names. Results are sorted by that score and then by
 * the Lucene score, highest first. Unrestricted results are cached in the "candidates-cache",
 * while organism-restricted searches run one query per taxonomy ID. It also maps gene IDs to
 * taxonomy IDs and filters offered taxonomy IDs by name similarity.
 */
package de.alsavan.speciesassignment.candidateretrieval;

import com.google.common.collect.Sets;

import de.alsavan.geneexpbase.GeneExpRuntimeException;
import de.alsavan.geneexpbase.candidateretrieval.CandidateCacheKey;
import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;
import de.alsavan.geneexpbase.scoring.Scorer;
import de.alsavan.geneexpbase.services.CacheService;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.cache.Cache;
import javax.inject.Inject;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Candidate retrieval for genes using an index that only contains gene names. This restricts the search
 * spaces to a minimum of information.
 * </p>
 */
public class SimpleCandidateRetrieval implements CandidateRetrieval {

    private final static Logger log = LoggerFactory.getLogger(SimpleCandidateRetrieval.class);

    /**
     * When set, collects the gene IDs of all retrieved candidates; meant for unit tests.
     */
    public static Set<String> UNIT_TEST_GENE_ID_ACCUMULATION_SET;
    private static final AtomicInteger instanceCounter = new AtomicInteger(0);
    /**
     * Opened once in the constructor and reused by every search; the reader is not reopened, so
     * index changes after construction are not seen.
     */
    private final IndexSearcher indexSearcher;
    private final Cache<CandidateCacheKey, List<SynHit>> cache;

    @Inject
    public SimpleCandidateRetrieval(Configuration configuration, CacheService cacheService) throws IOException {
        boolean unitTestRun = System.getProperty("os.name").toLowerCase().contains("win");
        // A missing property fails construction with IllegalArgumentException; an unreadable index
        // path fails with the IOException from opening the directory.
        String indexPath = configuration.getProperty("simple_gene_name_index");
        if (indexPath == null)
            throw new IllegalArgumentException("The property 'simple_gene_name_index' is not specified in the configuration file.");
        indexSearcher = new IndexSearcher(DirectoryReader.open(FSDirectory.open(Paths.get(indexPath))));
        cache = cacheService.getCacheManager().getCache("candidates-cache");
    }

    /**
     * Results are cached by gene name, gene ID filter and query generator. Null or empty organisms
     * give one unrestricted search; otherwise one search per organism, merged. The key holds no
     * organisms, so only unrestricted searches are cached.
     */
    @Override
    public List<SynHit> getCandidates(GeneMention geneMention, Collection<String> geneIdsFilter, Collection<String> organisms, QueryGenerator queryGenerator) {
        // The key carries the gene name, filter and generator; its tax ID is set only in the
        // per-organism loop, which is why it cannot tell restricted searches apart and only
        // unrestricted results use the cache.
        CandidateCacheKey key = new CandidateCacheKey(geneMention.getGeneName());
        key.setGeneIdsFilter(geneIdsFilter);
        key.setQueryGenerator(queryGenerator);
        boolean unrestricted = organisms == null || organisms.isEmpty();
        List<SynHit> ret = unrestricted ? cache.get(key) : null;
        if (ret == null) {
            if (organisms == null || organisms.isEmpty())
                // retrieve from index
                ret = getCandidatesFromIndex(key);
            else {
                ret = new ArrayList<>();
                if (!organisms.isEmpty()) {
                    for (String organism : organisms) {
                        // The same key is mutated for each organism, so each query is filtered to
                        // exactly one taxon; a taxonomy ID listed twice contributes its hits
                        // twice.
                        key.setTaxId(organism);
                        // retrieve from index
                        ret.addAll(getCandidatesFromIndex(key));
                    }
                }
            }
            // reversed() applies to the combined comparator, so both keys sort descending.
            // Example: hits (lexical 0.9, lucene 3.0), (0.9, 5.0) and (0.95, 1.0) become (0.95,
            // 1.0), (0.9, 5.0), (0.9, 3.0).
            ret.sort(Comparator.comparingDouble(SynHit::getLexicalScore).thenComparingDouble(SynHit::getLuceneScore).reversed());
            if (unrestricted)
                cache.put(key, ret);
        }
        return ret;
    }

    @Override
    public List<SynHit> getCandidates(GeneMention geneMention, QueryGenerator queryGenerator) {
        // Null filter and null organisms take the unrestricted, cached path.
        return getCandidates(geneMention, null, null, queryGenerator);
    }

    @Override
    public List<SynHit> getCandidates(GeneMention geneMention, Collection<String> geneIdsFilter, QueryGenerator queryGenerator) {
        // An empty organism set is also treated as unrestricted.
        return getCandidates(geneMention, geneIdsFilter, Collections.emptySet(), queryGenerator);
    }

    private List<SynHit> getCandidatesFromIndex(CandidateCacheKey key) {
        try {
            Query query = key.generateQuery();
            // Both the hit count and the total-hits threshold come from the key's maximum hit
            // count.
            final TopScoreDocCollector resultsCollector = TopScoreDocCollector.create(key.getMaxHits(), key.getMaxHits());
            indexSearcher.search(query, resultsCollector);
            TopDocs topDocs = resultsCollector.topDocs();
            List<SynHit> ret = new ArrayList<>();

            JaroWinklerScorer scorer = new JaroWinklerScorer();

            // Each hit's stored document is loaded to read its gene ID, taxonomy ID and all
            // exact-name values.
            for (ScoreDoc doc : topDocs.scoreDocs) {
                Document document = indexSearcher.doc(doc.doc);
                String geneId = document.getField(SimpleIndexFieldNames.GENE_ID).stringValue();
                String taxId = document.getField(SimpleIndexFieldNames.TAX_ID).stringValue();
                String[] geneNames = Arrays.stream(document.getFields(SimpleIndexFieldNames.NAMES_EXACT))
                        .map(IndexableField::stringValue).toArray(String[]::new);
                double bestScore = 0;
                String bestName = null;
                for (String name : geneNames) {
                    double score = scorer.getScore(key.getGeneName().getNormalizedText(), name);
                    // The null check makes the first name win even at score 0; later names replace
                    // it only with a strictly higher score, so ties keep the earlier name. A
                    // document with no exact names yields a hit with a null synonym and score 0.
                    if (bestName == null || score > bestScore) {
                        bestScore = score;
                        bestName = name;
                    }
                }
                SynHit sh = new SynHit(bestName, bestScore, geneId, null);
                sh.setTaxId(taxId);
                sh.setLuceneScore(doc.score);
                ret.add(sh);
            }
            if (UNIT_TEST_GENE_ID_ACCUMULATION_SET != null) {
                ret.forEach(sh -> UNIT_TEST_GENE_ID_ACCUMULATION_SET.add(sh.getId()));
            }
            return ret;
        } catch (BooleanQuery.TooManyClauses e) {
            log.warn("Got too many clauses exception from gene name \"{}\". Assuming that this is a tagging " +
                    "error and not returning any candidates.", key.getGeneName().getText());
            return new ArrayList<>();
        } catch (IOException e) {
            log.error("Could not read simple gene name index.");
            throw new GeneExpRuntimeException(e);
        }
    }

    public Set<String> checkForCompatibleTaxonomyCandidates(GeneMention gm, Set<String> offeredTaxIds, Scorer scorer, Parameters parameterMap) {
        // The offered taxonomy IDs are used as organisms, so each one is searched separately with
        // the simple gene name generator. An empty offered set falls back to an unrestricted
        // search, but the final intersection still returns nothing.
        List<SynHit> candidates = getCandidates(gm, null, offeredTaxIds, new SimpleGeneNameQueryGenerator());
        double synhitGenMentionSimilaryThreshold = parameterMap.getDouble("species_assignment.singular.synonym_similarity_threshold");
        Set<String> foundTaxIds = new HashSet<>();
        for (SynHit sh : candidates) {
            // A hit counts only if its similarity to the mention is strictly above the configured
            // threshold.
            if (scorer.getScore(sh.getSynonym(), gm.getNormalizedText()) > synhitGenMentionSimilaryThreshold)
                foundTaxIds.add(sh.getTaxId());
        }
        // Sets.intersection returns a view, which is copied into a new set here.
        return Sets.intersection(offeredTaxIds, foundTaxIds).stream().collect(Collectors.toSet());
    }

    @Override
    public String mapGeneIdToTaxId(String geneId) {
        try {
            // MatchAllDocsQuery supplies the scoring clause and the term FILTER restricts it to
            // the gene ID; only the first match is read, so the result is null when the ID is
            // absent.
            BooleanQuery q = new BooleanQuery.Builder()
                    .add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST)
                    .add(new TermQuery(new Term(SimpleIndexFieldNames.GENE_ID, geneId)), BooleanClause.Occur.FILTER)
                    .build();
            TopDocs topDocs = indexSearcher.search(q, 1);
            if (topDocs.scoreDocs.length <= 0)
                return null;
            if (UNIT_TEST_GENE_ID_ACCUMULATION_SET != null) {
                UNIT_TEST_GENE_ID_ACCUMULATION_SET.add(geneId);
            }
            return indexSearcher.doc(topDocs.scoreDocs[0].doc).getField(SimpleIndexFieldNames.TAX_ID).stringValue();
        } catch (IOException e) {
            log.error("Could not read simple gene name index.");
            throw new GeneExpRuntimeException(e);
        }
    }
}
