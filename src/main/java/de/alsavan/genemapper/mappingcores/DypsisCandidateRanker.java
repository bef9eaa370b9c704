package de.alsavan.genemapper.mappingcores;

import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.Token2FeatureVector;
import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.LabelAlphabet;
import cc.mallet.types.Token;

import de.alsavan.gene.candidateretrieval.scoring.MaxEntScorerFeaturePipe;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.MentionMappingResult;
import de.alsavan.geneexpbase.scoring.JaccardScorer;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;
import de.alsavan.geneexpbase.scoring.LevenshteinScorer;
import de.alsavan.geneexpbase.scoring.Scorer;
import de.alsavan.geneexpbase.scoring.SmithWatermanScorer;
import de.alsavan.geneexpbase.scoring.TokenJaroSimilarityScorer;
import de.alsavan.genemapper.Configuration;
import de.alsavan.ml.RankLibRanker;
import de.alsavan.speciesassignment.mlcandidateranker.FeatureNormalization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;

import static de.alsavan.genemapper.Configuration.dot;

/**
 * <p>
 * Ranks the candidates of a gene mention lexically, per taxonomy ID. The model is that of exact
 * matches if the mention has an exact candidate match, else that of approximate matches: the
 * setting <tt>candidate_retrieval.ml.exactmatch.algorithm</tt> or
 * <tt>candidate_retrieval.ml.approxmatch.algorithm</tt>. <tt>lucene</tt> keeps the order of the
 * candidate retrieval; <tt>maxent</tt>, <tt>svm</tt> and <tt>ltr</tt> score each candidate with the
 * classifier (the confidence of the label 1) or the ranker found under
 * <tt>&lt;prefix&gt;.classifier</tt> or <tt>&lt;prefix&gt;.ranker</tt>, and order by that score,
 * which becomes the candidate's lexical score. In train mode (<tt>candidate_retrieval.train_mode</tt>)
 * the candidates keep their order and their instances are added to the training instances of the
 * document under <tt>&lt;prefix&gt;.training_instances</tt>, labelled 1 for a gold ID.
 * </p>
 * <p>
 * The features of a candidate are the similarities of the mention and the candidate's synonym by
 * the scorers switched on with <tt>candidate_retrieval.use_&lt;scorer&gt;_features</tt>, and the
 * token features of {@link MaxEntScorerFeaturePipe} with <tt>candidate_retrieval.use_token_features</tt>.
 * </p>
 */
public class DypsisCandidateRanker {
    /**
     * Sums of the difference and the ratio of the two best lexical scores of the ranked candidate
     * lists with a known gold, for a correct and for a wrong best candidate, and the number of such
     * lists.
     */
    public static double avgDiffCorrect, avgRatioCorrect, avgDiffWrong, avgRatioWrong;
    public static int correct, wrong;
    private static final Map<String, Scorer> SCORERS = Map.of(Configuration.PARAM_USE_JARO_WINKLER_FEATURES, new JaroWinklerScorer(),
            Configuration.PARAM_USE_TOKEN_JARO_FEATURES, new TokenJaroSimilarityScorer(), Configuration.PARAM_USE_LEVENSHTEIN_FEATURES, new LevenshteinScorer(),
            Configuration.PARAM_USE_SMITHWATERMAN_FEATURES, new SmithWatermanScorer(), Configuration.PARAM_USE_JACCARD_FEATURES, new JaccardScorer());

    /**
     * @return The prefix of the settings of the model that ranks the mention's candidates.
     */
    static String getMachineLearningPrefix(GeneMention gm) {
        return dot(Configuration.PREFIX_CANDIDATE_RETRIEVAL, "ml", gm.hasExactCandidateMatch() ? Configuration.EXACT_MATCH : Configuration.APPROX_MATCH);
    }

    /**
     * Fills the lexically ranked candidates and their ranking instances (none for the retrieval
     * order) per taxonomy ID of the mention's original candidates; lists without candidates are
     * left out of the ranked candidates. Marks the candidates whose ID is a gold ID of the mention
     * (of the document if its gold has no offsets) as relevant.
     */
    public void rank(GeneDocument document, GeneMention gm, Parameters parameters) {
        MentionMappingResult mmr = gm.getMentionMappingResult();
        String prefix = getMachineLearningPrefix(gm);
        String algorithm = parameters.getString(dot(prefix, "algorithm"));
        if (algorithm.equals("transformer"))
            throw new NotImplementedException("Transformer-based candidate ranking not yet implemented.");
        boolean trainMode = parameters.getBoolean(dot(Configuration.PREFIX_CANDIDATE_RETRIEVAL, Configuration.PARAM_TRAIN_MODE), false);
        Collection<String> goldIds = document.isGoldHasOffsets() ? gm.getAllGoldIdsAsList() : document.getGoldIds();
        mmr.tax2lexicallyRerankedCandidates = new HashMap<>();
        mmr.tax2originalCandidateRankingInstances = new HashMap<>();
        for (String taxId : mmr.tax2originalCandidates.keySet()) {
            List<SynHit> candidates = new ArrayList<>(mmr.tax2originalCandidates.get(taxId));
            candidates.forEach(sh -> sh.setRelevant(goldIds.contains(sh.getId())));
            InstanceList instances = new InstanceList(new Alphabet(), new LabelAlphabet());
            if (!algorithm.equals("lucene")) {
                if (trainMode) {
                    instances = createInstances(document, gm, taxId, candidates, (Alphabet) parameters.get(dot(prefix, "data_alphabet")), (LabelAlphabet) parameters.get(dot(prefix, "target_alphabet")), parameters);
                    parameters.<String, List<Instance>>getMap(dot(prefix, "training_instances")).get(document.getId()).addAll(instances);
                } else {
                    Classifier classifier = (Classifier) parameters.getOrDefault(dot(prefix, "classifier"), null);
                    RankLibRanker ranker = (RankLibRanker) parameters.getOrDefault(dot(prefix, "ranker"), null);
                    if (classifier != null || ranker != null) {
                        instances = createInstances(document, gm, taxId, candidates, classifier != null ? classifier.getAlphabet() : ranker.getAlphabet(), classifier != null ? classifier.getLabelAlphabet() : ranker.getTargetAlphabet(), parameters);
                        new FeatureNormalization(prefix).applyFeatureNormalization(instances, parameters);
                        if (classifier != null) {
                            int positiveIndex = classifier.getLabelAlphabet().lookupIndex(1f);
                            instances.forEach(instance -> ((SynHit) instance.getProperty("sh")).setLexicalScore(classifier.classify(instance).getLabelVector().value(positiveIndex)));
                        } else {
                            ranker.rank(instances).forEach(instance -> ((SynHit) instance.getProperty("sh")).setLexicalScore((double) instance.getProperty("score")));
                        }
                        candidates.sort(Comparator.comparingDouble(SynHit::getLexicalScore).reversed());
                    }
                }
            }
            if (!candidates.isEmpty())
                mmr.tax2lexicallyRerankedCandidates.put(taxId, candidates);
            mmr.tax2originalCandidateRankingInstances.put(taxId, instances);
            if (!goldIds.isEmpty() && candidates.size() > 1)
                addTopScoreStatistics(candidates, goldIds);
        }
    }

    private static synchronized void addTopScoreStatistics(List<SynHit> candidates, Collection<String> goldIds) {
        double diff = candidates.get(0).getLexicalScore() - candidates.get(1).getLexicalScore();
        double ratio = candidates.get(0).getLexicalScore() / candidates.get(1).getLexicalScore();
        if (goldIds.contains(candidates.get(0).getId())) {
            avgDiffCorrect += diff;
            avgRatioCorrect += ratio;
            ++correct;
        } else {
            avgDiffWrong += diff;
            avgRatioWrong += ratio;
            ++wrong;
        }
    }

    /**
     * @return An instance per candidate, named after the document, the mention and the taxonomy
     * ID, with the candidate's ID as source and the properties "gm" and "sh".
     */
    private InstanceList createInstances(GeneDocument document, GeneMention gm, String taxId, List<SynHit> candidates, Alphabet dataAlphabet, LabelAlphabet targetAlphabet, Parameters parameters) {
        List<Pipe> pipes = new ArrayList<>();
        if (parameters.getBoolean(dot(Configuration.PREFIX_CANDIDATE_RETRIEVAL, Configuration.PARAM_USE_TOKEN_FEATURES), false))
            pipes.add(new MaxEntScorerFeaturePipe(dataAlphabet));
        pipes.add(new Token2FeatureVector(dataAlphabet, false, true));
        Pipe featurePipe = new SerialPipes(pipes);
        InstanceList instances = new InstanceList(dataAlphabet, targetAlphabet);
        for (SynHit candidate : candidates) {
            Token token = new Token(gm.getNormalizedText());
            SCORERS.forEach((key, scorer) -> {
                if (parameters.getBoolean(dot(Configuration.PREFIX_CANDIDATE_RETRIEVAL, key), false))
                    token.setFeatureValue(scorer.getClass().getSimpleName(), scorer.getScore(gm.getNormalizedText(), candidate.getSynonym()));
            });
            Instance instance = new Instance(token, targetAlphabet.lookupLabel(candidate.isRelevant() ? 1f : 0f), document.getId() + ":" + gm.getBegin() + "-" + gm.getEnd() + ":" + taxId, candidate.getId());
            instance.setProperty("gm", gm);
            instance.setProperty("sh", candidate);
            instances.add(featurePipe.instanceFrom(instance));
        }
        return instances;
    }
}
