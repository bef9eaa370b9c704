package de.alsavan.gene.candidateretrieval;

import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.genemodel.GeneName;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Candidate retrieval from the gene record index, which holds one document per gene with its
 * names and further record data.
 */
public interface CandidateRetrieval extends de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval {
    /**
     * Searches the gene records of <tt>geneIds</tt> with the context tokens as one gene name.
     *
     * @return At most one hit per gene ID, with its Lucene score; its synonym is the record name
     * most similar to the tokens.
     */
    List<SynHit> scoreIdsByBoWSynonyms(List<String> contextTokens, Set<String> geneIds, QueryGenerator queryGenerator);

    /**
     * Searches the record of each gene ID with each of the ID's names.
     *
     * @param queryType     "exact" or "apprx", the kind of <tt>queryGenerator</tt>.
     * @param ids2entities  Gene IDs and the names to search their records with.
     * @param nameFunc      Gives the names of a record to return; null for none.
     * @return Per gene ID, the best Lucene score of its names (0 if none matched), and per gene ID
     * found in the index, the names <tt>nameFunc</tt> gives for its record.
     */
    Pair<Map<String, Double>, Map<String, Set<String>>> scoreSynonymsRecordIndex(String queryType, Map<String, Collection<GeneName>> ids2entities, Function<GeneRecordHit, String[]> nameFunc, GeneRecordSynonymsQueryGenerator queryGenerator);

    /**
     * Releases the index.
     */
    void close();
}
