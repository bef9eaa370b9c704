package de.alsavan.gene.candidateretrieval;

import de.alsavan.geneexpbase.candidateretrieval.CandidateCacheKey;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;

import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * Searches the name fields of the gene record index for the normalized gene name of a key.
 */
public class GeneRecordSynonymsQueryGenerator extends QueryGenerator {
    private static final long serialVersionUID = -8837186512061745290L;
    /**
     * The name fields of the gene record index.
     */
    public static final String[] ALL_FIELDS = {LuceneCandidateRetrieval.SYMBOL, LuceneCandidateRetrieval.SYNONYMS};
    /**
     * The names of a hit in each of {@link #ALL_FIELDS}, in the same order.
     */
    public static final List<Function<GeneRecordHit, String[]>> ALL_FIELD_FUNCTIONS = List.of(
            hit -> hit.getSymbol() != null ? new String[]{hit.getSymbol()} : new String[0],
            GeneRecordHit::getSynonyms);
    private final boolean exact;
    private final String[] fields;
    private final BooleanClause.Occur occur;

    /**
     * @param exact  Whether the whole normalized name must equal a name of one of the fields.
     *               Otherwise there is a clause per name token, matching the token in any of the
     *               fields.
     * @param fields The name fields to search.
     * @param occur  How the token clauses are joined: MUST gives a conjunction, SHOULD a
     *               disjunction.
     */
    public GeneRecordSynonymsQueryGenerator(boolean exact, String[] fields, BooleanClause.Occur occur) {
        this.exact = exact;
        this.fields = fields;
        this.occur = occur;
    }

    /**
     * A non-blank taxonomy ID and a non-empty gene ID filter of the key restrict the hits without
     * changing their scores.
     */
    @Override
    public Query generateQuery(CandidateCacheKey key) {
        String normalizedName = key.getGeneName().getNormalizedText();
        BooleanQuery.Builder nameQuery = new BooleanQuery.Builder();
        if (exact) {
            for (String field : fields)
                nameQuery.add(new TermQuery(new Term(field + LuceneCandidateRetrieval.EXACT_SUFFIX, normalizedName)), BooleanClause.Occur.SHOULD);
        } else {
            for (String token : normalizedName.split(" ")) {
                BooleanQuery.Builder tokenQuery = new BooleanQuery.Builder();
                for (String field : fields)
                    tokenQuery.add(new TermQuery(new Term(field + LuceneCandidateRetrieval.TOKENIZED_SUFFIX, token)), BooleanClause.Occur.SHOULD);
                nameQuery.add(tokenQuery.build(), occur);
            }
        }
        BooleanQuery.Builder query = new BooleanQuery.Builder().add(nameQuery.build(), BooleanClause.Occur.MUST);
        if (!StringUtils.isBlank(key.getTaxId()))
            query.add(new TermQuery(new Term(LuceneCandidateRetrieval.TAX_ID, key.getTaxId())), BooleanClause.Occur.FILTER);
        if (key.getGeneIdsFilter() != null && !key.getGeneIdsFilter().isEmpty()) {
            BooleanQuery.Builder idQuery = new BooleanQuery.Builder();
            key.getGeneIdsFilter().forEach(id -> idQuery.add(new TermQuery(new Term(LuceneCandidateRetrieval.GENE_ID, id)), BooleanClause.Occur.SHOULD));
            query.add(idQuery.build(), BooleanClause.Occur.FILTER);
        }
        return query.build();
    }

    @Override
    public String getName() {
        return "GeneRecordSynonyms-" + (exact ? "exact" : "approx") + "-" + occur + "-" + String.join(",", fields);
    }
}
