/*
 * Checks two ContextUtils operations: stop-word filtering, and the Lucene BooleanQuery built from
 * a context text for one field.
 */
package de.alsavan.genemapper.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.junit.jupiter.api.Test;

class ContextUtilsTest {
    @Test
    void stopWordsAreDroppedAndTheQueryHoldsEachTermOnceWithinTheClauseLimit() throws Exception {
        // "The", "of" and "to" are dropped, while the remaining words keep their order and case.
        assertEquals(List.of("binding", "p53", "MDM2"), ContextUtils.filterStopwords(Stream.of("The", "binding", "of", "p53", "to", "MDM2")).collect(Collectors.toList()));

        // The sentence has seven words, yet only five clauses result. Terms are lowercased ("MDM2"
        // becomes "mdm2"), punctuation is removed, and the repeated "MDM2" and "p53" are kept only
        // at their first occurrence.
        BooleanQuery query = ContextUtils.makeContextQuery("p53 binds MDM2, and MDM2 degrades p53.", "generif");
        assertEquals(List.of("generif:p53", "generif:binds", "generif:mdm2", "generif:and", "generif:degrades"),
                query.clauses().stream().map(c -> c.getQuery().toString()).collect(Collectors.toList()));
        assertEquals(List.of(BooleanClause.Occur.SHOULD), query.clauses().stream().map(BooleanClause::getOccur).distinct().collect(Collectors.toList()));

        // 2000 distinct tokens "t0" to "t1999" are more than the clause limit, and the query is
        // expected to hold exactly the limit rather than fail.
        String longText = IntStream.range(0, 2000).mapToObj(i -> "t" + i).collect(Collectors.joining(" "));
        assertEquals(BooleanQuery.getMaxClauseCount(), ContextUtils.makeContextQuery(longText, "summary").clauses().size());
    }
}
