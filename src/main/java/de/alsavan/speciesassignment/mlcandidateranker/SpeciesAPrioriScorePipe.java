/*
 * Mallet pipe that adds a priori species scores for a gene mention's focus tax id, computed by the
 * document scoring and synonym co-occurrence services. DOC_SYNS_SCORE is always attempted.
 * SYN_TAX_SCORE and DOC_LEVEL_TAX_SCORE are added only when their parameter flags are set. Each
 * feature stays unset when its service yields no score. The services are transient, and the
 * assertions in pipe expect them to be set again through the setters after deserialization.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.speciesassignment.Configuration;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public class SpeciesAPrioriScorePipe extends Pipe {
    private transient SpeciesDocumentScoringService documentScoringService;
    private transient SynonymSpeciesCooccurrenceService speciesCooccurrenceService;

    /**
     * The feature flags are read from these parameters, and the same object is passed to every
     * service call.
     */
    private final Parameters parameters;

    public SpeciesAPrioriScorePipe(Parameters parameters, SpeciesDocumentScoringService speciesDocumentScoringService, SynonymSpeciesCooccurrenceService synonymSpeciesCooccurrenceService) throws IOException {
        this.documentScoringService = speciesDocumentScoringService;
        this.speciesCooccurrenceService = synonymSpeciesCooccurrenceService;
        this.parameters = parameters;
    }

    public void setDocumentScoringService(SpeciesDocumentScoringService documentScoringService) {
        this.documentScoringService = documentScoringService;
    }

    public void setSpeciesCooccurrenceService(SynonymSpeciesCooccurrenceService speciesCooccurrenceService) {
        this.speciesCooccurrenceService = speciesCooccurrenceService;
    }

    @Override
    public Instance pipe(Instance inst) {
        // These checks run only with assertions enabled. Without them, a missing co-occurrence
        // service shows up as NullPointerException in the first call that uses it.
        assert this.documentScoringService != null : "Services have not been set to " + this.getClass().getCanonicalName();
        assert this.speciesCooccurrenceService != null : "Services have not been set to " + this.getClass().getCanonicalName();
        Token t = (Token) inst.getData();
        // The gene mention comes from the instance property "gm", while the focus tax comes from
        // the token's property. Both must have been set by earlier pipes.
        setFeatures(t, (GeneMention) inst.getProperty("gm"));
        return inst;
    }

    private void setFeatures(Token t, GeneMention gm) {
        final String focusTax = (String) t.getProperty("focusTaxId");
        if (this.parameters.getBoolean(Configuration.dot("species_assignment", "ml", "use_syn_tax_score_feature"))) {
            setSynonymScore(t, gm, focusTax);
        }

        setAllDocumentSynonymsScore(t, gm, focusTax);

        if (this.parameters.getBoolean(Configuration.dot("species_assignment", "ml", "use_docleveltax_score_feature"))) {
            setDocLevelTaxScore(t, gm, focusTax);
        }
    }

    private void setDocLevelTaxScore(Token t, GeneMention gm, String focusTax) {
        // Scores for the whole document are computed again for every token, because nothing is
        // cached here.
        Map<String, Double> documentLevelTaxonomyScores = this.documentScoringService.computeTaxDocScores(gm.getGeneDocument(), parameters);
        if (documentLevelTaxonomyScores.containsKey(focusTax)) {
            t.setFeatureValue("DOC_LEVEL_TAX_SCORE", documentLevelTaxonomyScores.get(focusTax));
        }
    }

    private void setAllDocumentSynonymsScore(Token t, GeneMention gm,  String focusTax) {
        // The service is given a one-element set holding the focus tax. Set.of throws
        // NullPointerException if the token has no focusTaxId.
        Optional<Pair<String, Double>> allSynonymsAprioriScore = this.speciesCooccurrenceService.getBestDocumentLevelAPrioriTaxId(gm.getGeneDocument(), Set.of(focusTax), parameters);
        if (allSynonymsAprioriScore.isPresent())
            t.setFeatureValue("DOC_SYNS_SCORE", allSynonymsAprioriScore.get().getRight());
    }

    private void setSynonymScore(Token t, GeneMention gm, String focusTax) {
        Set<Pair<String, Double>> synonymAprioriScore = this.speciesCooccurrenceService.getBestAPrioriTaxIdsForBestGeneCandidates(gm, null, Set.of(focusTax), parameters);
        // The pairs are sorted by score in descending order and the first is kept. For example,
        // scores 0.2 and 0.7 yield 0.7, and an empty set leaves SYN_TAX_SCORE unset.
        Optional<Pair<String, Double>> highestScoredSynonym = synonymAprioriScore.stream().sorted(Comparator.<Pair<String, Double>>comparingDouble(Pair::getRight).reversed()).findFirst();
        if (highestScoredSynonym.isPresent()) {
            t.setFeatureValue("SYN_TAX_SCORE", highestScoredSynonym.get().getRight());
        }
    }


}
