package de.alsavan.speciesassignment.spi;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A priori scores of gene synonyms and taxa from how often they occur together in the
 * literature. Scores are given as pairs of taxonomy ID and score. A null or empty set of filter
 * taxonomy IDs does not restrict the taxa. The second parameter of the synonym lookups is not
 * used; callers pass null.
 */
public interface SynonymSpeciesCooccurrenceService {
    /**
     * @return For each best candidate synonym of the gene mention its best scored taxon, highest
     * score first; empty if the mention has no candidates or they have no scores.
     */
    Set<Pair<String, Double>> getBestAPrioriTaxIdsForBestGeneCandidates(GeneMention gm, Object unused, Set<String> filterTaxIds, Parameters parameterMap);

    /**
     * @return The best scored taxon of the synonym, empty if the synonym has no scores.
     */
    Optional<Pair<String, Double>> getBestAPrioriTaxId(String synonym, Object unused, Set<String> filterTaxIds, Parameters parameterMap);

    /**
     * @return The best scored taxon of the best candidate synonyms of all genes of the document.
     */
    Optional<Pair<String, Double>> getBestDocumentLevelAPrioriTaxId(GeneDocument document, Set<String> filterTaxIds, Parameters parameterMap);
}
