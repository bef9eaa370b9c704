package de.alsavan.genemapper.utils;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;

/**
 * Helpers for the document context of gene mentions.
 */
public class ContextUtils {
    /**
     * The analyzer of the context items index.
     */
    private static final Analyzer ANALYZER = new StandardAnalyzer();

    /**
     * @return The tokens that are no English stop words, regardless of case.
     */
    public static Stream<String> filterStopwords(Stream<String> tokens) {
        return tokens.filter(token -> !EnglishAnalyzer.ENGLISH_STOP_WORDS_SET.contains(token.toLowerCase()));
    }

    /**
     * Analyzes <tt>text</tt> as the context items index does and builds a disjunction of the
     * distinct terms on <tt>field</tt>. Terms beyond the maximum clause count of a BooleanQuery
     * are left out.
     */
    public static BooleanQuery makeContextQuery(String text, String field) throws IOException {
        Set<String> terms = new LinkedHashSet<>();
        try (TokenStream tokenStream = ANALYZER.tokenStream(field, text)) {
            CharTermAttribute term = tokenStream.addAttribute(CharTermAttribute.class);
            tokenStream.reset();
            while (tokenStream.incrementToken()) {
                if (terms.size() < BooleanQuery.getMaxClauseCount())
                    terms.add(term.toString());
            }
            tokenStream.end();
        }
        BooleanQuery.Builder query = new BooleanQuery.Builder();
        terms.forEach(t -> query.add(new TermQuery(new Term(field, t)), BooleanClause.Occur.SHOULD));
        return query.build();
    }
}
