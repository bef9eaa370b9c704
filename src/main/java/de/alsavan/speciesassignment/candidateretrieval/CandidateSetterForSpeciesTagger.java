/*
 * Attaches synonym candidates to every gene mention of a document, and to each mention's parent,
 * by storing a MentionMappingResult on the mention. For each mention it runs one retrieval with no
 * taxonomy restriction and one retrieval per taxonomy ID the mention occurs with. The first
 * unrestricted hit becomes the final ranked candidate, or a rejection if there is none. Species
 * candidates must already be assigned to the document, which is only checked by assertions.
 */
package de.alsavan.speciesassignment.candidateretrieval;

import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.GeneCandidateRetrievalException;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.MentionMappingResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandidateSetterForSpeciesTagger {


    private static final Logger log = LoggerFactory.getLogger(CandidateSetterForSpeciesTagger.class);



    private final Configuration configuration;
    private final QueryGenerator queryGenerator;
    private final TermNormalizer normalizer;
    private final CandidateRetrieval candidateRetrieval;

    @Inject
    public CandidateSetterForSpeciesTagger(Configuration config,
                                           CandidateRetrieval candidateRetrieval,
                                           QueryGenerator queryGenerator,
                                           TermNormalizer normalizer) {
        this.configuration = config;
        this.candidateRetrieval = candidateRetrieval;
        this.queryGenerator = queryGenerator;
        this.normalizer = normalizer;
    }



    public Configuration getConfiguration() {
        return configuration;
    }

    public CandidateRetrieval getCandidateRetrieval() {
        return candidateRetrieval;
    }


    /**
     * Parents are passed to the single-mention overload as well; a null parent is skipped by that
     * overload's null check. The document is marked SYNONYM_CANDIDATES_ASSIGNED only after every
     * mention has been handled, so a retrieval exception leaves the state unset.
     */
    public void setCandidates(GeneDocument document, Map<String, Object> parameterMap)
            throws GeneCandidateRetrievalException {
        for (GeneMention gm : (Iterable<GeneMention>) document.getGenes()::iterator) {
            setCandidates(gm, parameterMap);
            setCandidates(gm.getParent(), parameterMap);
        }
        document.addState(GeneDocument.State.SYNONYM_CANDIDATES_ASSIGNED);
    }


    public void setCandidates(GeneMention gm, Map<String, Object> parameterMap) throws GeneCandidateRetrievalException {
        // A mention whose result already holds per-taxon candidates is skipped, so repeated calls
        // or shared parents trigger no second retrieval.
        if (gm != null && (gm.getMentionMappingResult() == null || gm.getMentionMappingResult().tax2originalCandidates == null)) {
            assert gm.getDocumentContext() != null;
            assert parameterMap != null;
            // These checks only run when the JVM has assertions enabled; otherwise a missing
            // species assignment is not detected here.
            assert gm.getGeneDocument().hasState(GeneDocument.State.SPECIES_CANDIDATES_ASSIGNED);
            gm.setNormalizer(normalizer);
            log.debug("Searching candidates for {}", gm.getText());
            MentionMappingResult mentionMappingResult = new MentionMappingResult();
            // The result is attached before retrieval, but tax2originalCandidates is filled only
            // at the end; if retrieval throws, the field stays null and a later call retries the
            // mention.
            gm.setMentionMappingResult(mentionMappingResult);
            mentionMappingResult.mappedMention = gm;
            // An empty gene-ID filter and no taxonomy set, so this search covers all species.
            List<SynHit> candidates = candidateRetrieval.getCandidates(gm, Collections.emptySet(), queryGenerator);
            Map<String, List<SynHit>> tax2originalCandidates = new HashMap<>();
            // One list per taxonomy ID found in the mention's occurrences; a mention with no
            // occurrences gets an empty map.
            for (String taxId : gm.getTaxonomyOccurrences().keySet()) {
                List<SynHit> candidates4tax = candidateRetrieval.getCandidates(gm, Collections.emptySet(), Set.of(taxId), queryGenerator);
                tax2originalCandidates.put(taxId, candidates4tax);
            }
            mentionMappingResult.tax2originalCandidates = tax2originalCandidates;

            // No unrestricted hit gives the rejection marker under the key "none".
            if (candidates == null || candidates.isEmpty()) {
                mentionMappingResult.setFinalRankedCandidates("none", List.of(MentionMappingResult.REJECTION));
            } else {
                mentionMappingResult.matchType = gm.hasExactCandidateMatch() ? MentionMappingResult.MatchType.EXACT : MentionMappingResult.MatchType.APPROX;
                // The first hit is taken as the winner; with SimpleCandidateRetrieval this is the
                // highest-ranked hit after its descending sort.
                SynHit resultHit = candidates.get(0);
                mentionMappingResult.setFinalRankedCandidates(resultHit.getTaxId(), List.of(resultHit));
            }
        }
    }
}
