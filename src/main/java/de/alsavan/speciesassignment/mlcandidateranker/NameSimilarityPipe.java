/*
 * Mallet pipe that scores how well a gene mention's name matches synonyms of its focus species. It
 * works on a single token or on every token of a sequence. For each token it asks
 * CandidateRetrieval for candidates restricted to the focus tax id and stores the first hit's
 * similarity as NAME_SIMILARITY. It also records the hit's synonym and whether it was an exact
 * match as instance properties.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;
import cc.mallet.types.TokenSequence;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.List;

public class NameSimilarityPipe extends Pipe {
    public static final String NAME_SIMILARITY = "NAME_SIMILARITY";
    private final SpeciesInstanceTools instanceTools;
    /**
     * Marked transient, so this field is not written when the pipe is serialized, and a
     * deserialized pipe holds null here.
     */
    private final transient CandidateRetrieval candidateRetrieval;
    private final QueryGenerator queryGenerator;

    public NameSimilarityPipe(SpeciesInstanceTools instanceTools, CandidateRetrieval candidateRetrieval, QueryGenerator queryGenerator) {
        this.instanceTools = instanceTools;
        this.candidateRetrieval = candidateRetrieval;
        this.queryGenerator = queryGenerator;
    }

    @Override
    public Instance pipe(Instance inst) {
        Object data = inst.getData();
        // A TokenSequence comes from document-level instances and a bare Token from
        // candidate-level ones; any other data type fails the Token cast.
        if (data instanceof TokenSequence) {
            TokenSequence ts = (TokenSequence) data;
            // All tokens of a sequence write to the same instance properties, so after the loop
            // bestsynonym and perfectMatch reflect only the last token.
            ts.forEach(t -> addFeatures(t, inst));
        } else {
            addFeatures((Token) data, inst);
        }
        return inst;
    }

    private void addFeatures(Token token, Instance inst) {
        final GeneMention gm = (GeneMention) token.getProperty("gm");
        final String focusTaxId = (String) token.getProperty("focusTaxId");
        List<SynHit> candidates = candidateRetrieval.getCandidates(gm, List.of(focusTaxId), queryGenerator);
        // With no candidates the score is 0 and perfectMatch is false, but bestsynonym is not
        // cleared and may still hold a value from an earlier token.
        if (candidates.isEmpty()) {
            token.setFeatureValue(NAME_SIMILARITY, 0);
            inst.setProperty("perfectMatch", false);
        } else {
            // The first hit is taken as the best one, so the result depends on the order returned
            // by candidate retrieval.
            SynHit synHit = candidates.get(0);
            if (synHit.isExactMatch()) {
                token.setFeatureValue(NAME_SIMILARITY, 1d);
                inst.setProperty("bestsynonym", synHit.getSynonym());
                inst.setProperty("perfectMatch", true);
            } else {
                String hitSynonym = synHit.getSynonym();
                String normalizedText = gm.getNormalizedText();
                // For a non-exact hit, the retrieval's lexical score is copied unchanged as the
                // feature value.
                token.setFeatureValue(NAME_SIMILARITY, synHit.getLexicalScore());
                inst.setProperty("bestsynonym", hitSynonym);
                inst.setProperty("perfectMatch", false);
            }
        }
    }

}
