package de.alsavan.genemapper.disambig;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import de.alsavan.genemapper.Configuration;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NormsFieldExistsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The context items of genes (GeneRIFs, interactions, summaries, descriptions) in the Lucene index
 * named by the setting "context_items_index". The index is opened on first use.
 * </p>
 * <p>
 * The index has one document per context item: the gene ID in {@link #GENE_ID} as a single stored
 * term, and the item text in the field named after its type ({@link #GENERIF},
 * {@link #INTERACTION}, {@link #SUMMARY}, {@link #DESCRIPTION}), stored and analyzed with Lucene's
 * StandardAnalyzer, as {@link de.alsavan.genemapper.utils.ContextUtils#makeContextQuery} analyzes
 * queries.
 * </p>
 */
public class ContextItemsIndex {
    public static final String GENE_ID = "gene_id";
    public static final String GENERIF = "generif";
    public static final String INTERACTION = "interaction";
    public static final String SUMMARY = "summary";
    public static final String DESCRIPTION = "description";
    private final static Logger log = LoggerFactory.getLogger(ContextItemsIndex.class);
    private final String indexPath;
    private final LoadingCache<Pair<String, String>, Collection<String>> contextItems = CacheBuilder.newBuilder().build(new CacheLoader<>() {
        @Override
        public Collection<String> load(Pair<String, String> geneIdAndField) throws IOException {
            return readContextItems(geneIdAndField.getLeft(), geneIdAndField.getRight());
        }
    });
    private IndexSearcher indexSearcher;

    @Inject
    public ContextItemsIndex(Configuration configuration) {
        indexPath = configuration.getProperty(Configuration.CONTEXT_ITEMS_INDEX);
    }

    private synchronized IndexSearcher getIndexSearcher() throws IOException {
        if (indexSearcher == null) {
            if (indexPath == null)
                throw new IOException("The property '" + Configuration.CONTEXT_ITEMS_INDEX + "' is not specified in the configuration file.");
            log.info("Opening the context items index at {}", indexPath);
            indexSearcher = new IndexSearcher(DirectoryReader.open(FSDirectory.open(Paths.get(indexPath))));
        }
        return indexSearcher;
    }

    /**
     * @return The texts of the gene's context items of the type <tt>field</tt>.
     */
    public Collection<String> getContextItems(String geneId, String field) throws ExecutionException {
        return contextItems.get(Pair.of(geneId, field));
    }

    private Collection<String> readContextItems(String geneId, String field) throws IOException {
        IndexSearcher searcher = getIndexSearcher();
        Query query = new BooleanQuery.Builder()
                .add(new TermQuery(new Term(GENE_ID, geneId)), BooleanClause.Occur.FILTER)
                .add(new NormsFieldExistsQuery(field), BooleanClause.Occur.FILTER).build();
        List<String> items = new ArrayList<>();
        int count = searcher.count(query);
        if (count > 0) {
            for (ScoreDoc scoreDoc : searcher.search(query, count).scoreDocs)
                items.add(searcher.doc(scoreDoc.doc).get(field));
        }
        return items;
    }

    /**
     * Runs <tt>query</tt> against the context items of each gene.
     *
     * @param query            A query on the field <tt>field</tt>.
     * @param withBestItemText Whether to return the text of each gene's best matching item.
     * @return For every gene ID, the score of its best matching item and, if asked for, the item's
     * text; 0 and null if no item matched.
     */
    public Map<String, Pair<Double, String>> getContextItemScores(Set<String> geneIds, BooleanQuery query, String field, boolean withBestItemText) throws IOException {
        IndexSearcher searcher = getIndexSearcher();
        Map<String, Pair<Double, String>> scores = new HashMap<>();
        for (String geneId : geneIds) {
            Query geneQuery = new BooleanQuery.Builder().add(query, BooleanClause.Occur.MUST)
                    .add(new TermQuery(new Term(GENE_ID, geneId)), BooleanClause.Occur.FILTER).build();
            ScoreDoc[] best = searcher.search(geneQuery, 1).scoreDocs;
            if (best.length == 0)
                scores.put(geneId, Pair.of(0d, null));
            else
                scores.put(geneId, Pair.of((double) best[0].score, withBestItemText ? searcher.doc(best[0].doc).get(field) : null));
        }
        return scores;
    }
}
