/*
 * Builds the Lucene query that looks up a gene name in the simple gene name index. A name matches
 * through its exact normalized form, its normalized lower-cased form, or any whitespace-separated
 * normalized token in the tokenized field. The result is optionally restricted to one taxonomy ID.
 * SimpleCandidateRetrieval uses it when checking taxonomy candidates.
 */
package de.alsavan.speciesassignment.candidateretrieval;

import de.alsavan.geneexpbase.candidateretrieval.CandidateCacheKey;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.genemodel.GeneName;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

import spark.utils.StringUtils;

/**
 * <p>
 * The {@link de.alsavan.geneexpbase.candidateretrieval.QueryGenerator} for searching candidates from the
 * simple gene name index.
 * </p>
 *
 */
public class SimpleGeneNameQueryGenerator extends QueryGenerator {

    @Override
    public Query generateQuery(CandidateCacheKey key) {
        GeneName geneName = key.getGeneName();

        Query exactNormalizedNameQuery = new BooleanQuery.Builder().add(new TermQuery(new Term(SimpleIndexFieldNames.NAMES_EXACT,
                geneName.getNormalizedText())), BooleanClause.Occur.SHOULD).build();

        // The text is lower-cased before normalization, which can differ from the stored
        // normalized text when the normalizer keeps letter case.
        Query exactLowerCaseNormalizedNameQuery = new BooleanQuery.Builder().add(new TermQuery(new Term(SimpleIndexFieldNames.NAMES_EXACT,
                geneName.getNormalizer().normalize(geneName.getText().toLowerCase()))), BooleanClause.Occur.SHOULD).build();

        Query normalizedTokenDisjunction = createDisjunctionQuery(geneName);

        // All three alternatives are SHOULD clauses under one MUST, so at least one must match,
        // and documents matching several score higher.
        Query exactOrPartialNameQuery = new BooleanQuery.Builder().add(exactNormalizedNameQuery, BooleanClause.Occur.SHOULD).add(normalizedTokenDisjunction, BooleanClause.Occur.SHOULD).add(exactLowerCaseNormalizedNameQuery, BooleanClause.Occur.SHOULD).build();

        BooleanQuery.Builder finalQueryBuilder = new BooleanQuery.Builder();
        finalQueryBuilder.add(exactOrPartialNameQuery, BooleanClause.Occur.MUST);
        // A blank taxonomy ID adds no restriction; a FILTER clause limits results without changing
        // their scores.
        if (!StringUtils.isBlank(key.getTaxId()))
            finalQueryBuilder.add(new TermQuery(new Term(SimpleIndexFieldNames.TAX_ID, key.getTaxId())), BooleanClause.Occur.FILTER);

        return finalQueryBuilder.build();
    }

    private Query createDisjunctionQuery(GeneName geneName) {
        // Example: "il 2 receptor" gives three SHOULD term queries; many tokens can exceed
        // Lucene's clause limit, which SimpleCandidateRetrieval catches.
        String[] tokens = geneName.getNormalizedText().split("\\s+");
        BooleanQuery.Builder b = new BooleanQuery.Builder();
        for (String token : tokens)
            b.add(new TermQuery(new Term(SimpleIndexFieldNames.NAMES_TOKENIZED, token)), BooleanClause.Occur.SHOULD);
        return b.build();
    }

    @Override
    public String getName() {
        return "SimpleGeneNames";
    }
}
