/*
 * Reranks the lexically retrieved gene-database candidates of each gene mention using document
 * context and, when a model is being trained, also returns labelled MALLET instances.
 * doContextRanking drives a fixed sequence. It first agglomerates mentions. Then
 * collectCandidateDisambiguationScores builds a table from candidate ID to named feature values
 * and writes gene-set context scores onto the document's GeneSets. Next, one reranking path
 * (MALLET classifier, RankLib ranker, weighted linear combination or a single feature) sets each
 * SynHit's contextual score. Outside training, setBalancedScores finally mixes lexical and
 * contextual scores into an overall order. Results go into each mention's MentionMappingResult
 * maps keyed by taxonomy ID. Context-item lookups are memoized in a persistent JCache, and
 * training bounds and alphabets are kept in the caller's Parameters across documents.
 */
package de.alsavan.genemapper.disambig;

import cc.mallet.classify.Classification;
import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.Token2FeatureVector;
import cc.mallet.types.Alphabet;
import cc.mallet.types.AlphabetCarrying;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Label;
import cc.mallet.types.LabelAlphabet;
import cc.mallet.types.Token;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;

import de.alsavan.gene.candidateretrieval.CandidateRetrieval;
import de.alsavan.gene.candidateretrieval.GeneRecordHit;
import de.alsavan.gene.candidateretrieval.GeneRecordSynonymsQueryGenerator;
import de.alsavan.gene.candidateretrieval.LuceneCandidateRetrieval;
import de.alsavan.gene.candidateretrieval.scoring.MaxEntScorerFeaturePipe;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.classification.FeatureUtils;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneLocation;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneName;
import de.alsavan.geneexpbase.genemodel.GeneSet;
import de.alsavan.geneexpbase.genemodel.MentionMappingResult;
import de.alsavan.geneexpbase.scoring.JaccardScorer;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;
import de.alsavan.geneexpbase.scoring.LevenshteinScorer;
import de.alsavan.geneexpbase.scoring.Scorer;
import de.alsavan.geneexpbase.scoring.SmithWatermanScorer;
import de.alsavan.geneexpbase.scoring.TokenJaroSimilarityScorer;
import de.alsavan.geneexpbase.services.CacheService;
import de.alsavan.genemapper.Configuration;
import de.alsavan.genemapper.filtering.families.ChemicalSuffix;
import de.alsavan.genemapper.filtering.families.FamilyGenegroupProbabilityPipe;
import de.alsavan.genemapper.filtering.families.FamilyMatchPipe;
import de.alsavan.genemapper.filtering.families.LastWordPipe;
import de.alsavan.genemapper.filtering.families.MentionTypeHint;
import de.alsavan.genemapper.filtering.families.ProteinSymbols;
import de.alsavan.genemapper.filtering.families.SpecifierDetectionPipe;
import de.alsavan.genemapper.utils.ContextUtils;
import de.alsavan.genemapper.utils.GeneMapperException;
import de.alsavan.genemapper.utils.GeneMapperRuntimeException;
import de.alsavan.ipc.javabridge.StdioBridge;
import de.alsavan.ml.RankLibRanker;
import de.alsavan.speciesassignment.mlcandidateranker.FeatureNormalization;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.Stream;

import javax.cache.Cache;
import javax.inject.Inject;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Disambiguates between a set of disambiguation candidates usually found with lexical matching (see {@link CandidateRetrieval} for details).
 */
public class DypsisContextRanker implements ContextRanker {

    private static final Logger log = LoggerFactory.getLogger(DypsisContextRanker.class);

    /**
     * Persistent JCache named context-items-cache, shared across documents. Each key combines the
     * scored candidate IDs, a SHA-1 of the query text, the context field and the Jaro-Winkler
     * flag. Each value is the per-ID result of ContextItemsIndex.getContextItemScores: a pair of
     * the Lucene score (left) and the best matching context item text (right). A hit skips the
     * index query entirely.
     */
    private final Cache<ContextScoreCacheKey, Map<String, Pair<Double, String>>> persistentCache;
    /**
     * Supplies context items per gene ID in the fields generif, interaction, summary and
     * description, and scores them against Lucene context queries.
     */
    private final ContextItemsIndex contextItemsIndex;
    private final CandidateRetrieval candidateRetrieval;

    /**
     * Single Jaro-Winkler scorer reused for family-name scoring, synonym-to-context scores and
     * gene-set context scores; the record-field scoring in collectCandidateDisambiguationScores
     * creates its own instance.
     */
    private final Scorer jaroWinkler = new JaroWinklerScorer();
    /**
     * Defaults to 20 and is only read and written through getMaxAgglomerationCandidates and
     * setMaxAgglomerationCandidates; no ranking step in this class reads it.
     */
    private int maxAgglomerationCandidates = 20;

    /**
     * Stays null when the semantic_index property is absent; getSemanticIndex hands out this
     * value.
     */
    private SemanticContextIndex semanticContextIndex;
    /**
     * getDisambiguationModel picks the classifier first, then the ranker, then
     * transformerConnection, and whether any of them is set decides between scoring and training
     * in doContextRanking; clear() resets all of them.
     */
    private Classifier classifier;
    private RankLibRanker ranker;
    /**
     * Stopped and reset in clear(); getDisambiguationModel falls back to it when neither
     * classifier nor ranker is set, and rerankSemantically rejects it unless it carries a MALLET
     * alphabet.
     */
    private StdioBridge<String> transformerConnection;

    /**
     * Per-document map, emptied at the start of each doContextRanking call; unlike persistentCache
     * it never outlives one document.
     */
    Map<String, Double> contextScoreCache;

    /**
     * Loads the optional semantic index from the file named by semantic_index, wrapping an
     * IOException in a checked GeneMapperException so construction fails instead of running
     * without the configured index. JCache getCache returns null for an unknown name, so
     * context-items-cache has to exist in the cache manager's configuration.
     */
    @Inject
    public DypsisContextRanker(Configuration config, CandidateRetrieval candidateRetrieval, ContextItemsIndex contextItemsIndex, CacheService cacheService) throws GeneMapperException {
        this.contextItemsIndex = contextItemsIndex;
        try {
            String semIndexFile = config.getProperty("semantic_index");
            if (semIndexFile != null)
                semanticContextIndex = new SemanticContextIndex(new File(semIndexFile));
        } catch (IOException e) {
            throw new GeneMapperException(e);
        }
        this.candidateRetrieval = candidateRetrieval;
        contextScoreCache = new HashMap<>();
        persistentCache = cacheService.getCacheManager().getCache("context-items-cache");
    }

    /**
     * Once a classifier is set it takes precedence over any ranker, and doContextRanking no longer
     * enters training mode for non-linear algorithms.
     */
    public void setClassifier(Classifier classifier) {
        this.classifier = classifier;
    }

    /**
     * The ranker is used only while no classifier is set; its alphabets define the feature and
     * label space of the instances built in rerankSemanticallyRanker.
     */
    public void setRanker(RankLibRanker ranker) {
        this.ranker = ranker;
    }

    /**
     * Mention-level scoring is not offered: every call throws NotImplementedException, so callers
     * have to go through doContextRanking for whole documents.
     */
    @Override
    public MentionMappingResult assignContextScore(MentionDisambiguationData disambiguationData) {
        throw new NotImplementedException();
    }

    /**
     * Runs the whole pipeline for one document. Order matters: agglomeration changes the mentions
     * and candidate lists that score collection reads, and the balanced scores are computed from
     * the contextual scores that reranking has just set. The cast requires a
     * DypsisDocumentDisambiguationData and throws ClassCastException for any other subtype.
     */
    @Override
    public InstanceList doContextRanking(DocumentDisambiguationData disambiguationData, Parameters parameters) {
        DypsisDocumentDisambiguationData data = (DypsisDocumentDisambiguationData) disambiguationData;
        contextScoreCache.clear();
        final GeneDocument document = data.getDocument();
        data.getStats();

        // agglomerate the gene mentions before the candidate scores are collected
        document.agglomerateByAcronyms();
        document.agglomerateByNames(true);
        // When enabled, each family-name hit of a family-matching mention gets its lexical score
        // replaced by the Jaro-Winkler similarity between the mention's normalized text and the
        // hit's synonym. The list is then re-sorted so the closest family name comes first; for
        // example, hits scoring 0.7 and 0.9 end up in the order 0.9, 0.7.
        if (parameters.getBoolean(Configuration.dot("disambiguation", "score_family_names_with_jaro_winkler"))) {
            // score family names once for all with JW
            document.getGenes().filter(GeneMention::matchesFamilyName)
                    .forEach(gm -> {
                        gm.getFamilyNames().forEach(sh -> sh.setLexicalScore(jaroWinkler.getScore(gm.getNormalizedText(), sh.getSynonym())));
                        gm.getFamilyNames().sort(Comparator.comparingDouble(SynHit::getLexicalScore).reversed());
                    });
        }

        // Maps each candidate gene ID to named feature values; it is the single feature source for
        // every ranking branch below and for the training instances.
        Map<String, Map<String, Double>> ids2scores = collectCandidateDisambiguationScores(document, parameters);

        boolean useLinearCombinationDisambiguation = parameters.getString(Configuration.dot("disambiguation", "algorithm")).equals("linear_combination");
        // Training mode depends on the algorithm: for classifier or ranker disambiguation it is on
        // exactly when no model has been set, while for linear_combination it follows the
        // train_mode flag. For example, linear_combination with train_mode true trains, and any
        // other algorithm with a classifier set scores.
        boolean trainMode = (!useLinearCombinationDisambiguation && getDisambiguationModel() == null) || (useLinearCombinationDisambiguation && parameters.getBoolean(Configuration.dot("disambiguation", "train_mode")));
        // Labelled instances are built only for the model-based path in training; in every other
        // case null is returned to the caller.
        InstanceList trainingInstances = trainMode && !useLinearCombinationDisambiguation ? createClassificationInstances(document, ids2scores, parameters) : null;

        // The option names one feature from ids2scores; the default "none" selects model-based or
        // linear-combination reranking instead.
        String singleFeatureRanking = parameters.getString(Configuration.dot("disambiguation", "score_by_single_feature_value"), "none");

        if (singleFeatureRanking.equals("none"))
            rerankSemantically(document, ids2scores, parameters);
        else
            rankBySingleFeature(document, singleFeatureRanking, ids2scores, parameters);
        // In training mode the balanced lexical/contextual ordering is skipped, so mentions keep
        // only whatever semantic ordering was produced above.
        if (!trainMode)
            setBalancedScores(document, parameters);
        return trainingInstances;
    }

    /**
     * Orders each mention's lexically reranked candidates by one named feature. The feature value
     * becomes the contextual score, or 0 when the ID has scores but lacks this feature. Candidates
     * whose ID has no entry in ids2scores are left out of the resulting list. Unlike
     * doContextRanking, training mode here comes straight from the train_mode flag, and scaling is
     * applied only outside it.
     */
    private void rankBySingleFeature(GeneDocument document, String singleFeatureRanking, Map<String, Map<String, Double>> ids2scores, Parameters parameters) {
        boolean scaleResultScore = parameters.getBoolean(Configuration.dot("disambiguation", "scale_result_score"));
        double minResultScore = parameters.getDouble(Configuration.dot("disambiguation", "min_result_score"), -1.d);
        double maxResultScore = parameters.getDouble(Configuration.dot("disambiguation", "max_result_score"), -1.d);
        boolean trainMode = parameters.getBoolean(Configuration.dot("disambiguation", "train_mode"));

        for (GeneMention gm : document.getNonRejectedGenesIterable()) {
            MentionMappingResult mmr = gm.getMentionMappingResult();
            for (String taxId : gm.getTaxonomyIds()) {
                // Reads tax2lexicallyRerankedCandidates, not tax2originalCandidates, so that map
                // needs a list for every taxonomy ID the mention carries; a missing list makes
                // candidates.size() throw.
                List<SynHit> candidates = mmr.tax2lexicallyRerankedCandidates.get(taxId);
                List<SynHit> candidatesRankedByFeatureValue = new ArrayList<>(candidates.size());
                for (SynHit candidate : candidates) {
                    Map<String, Double> scores4id = ids2scores.get(candidate.getId());
                    if (scores4id != null) {
                        Double featureValue4id = scores4id.getOrDefault(singleFeatureRanking, 0d);
                        if (scaleResultScore && !trainMode)
                            featureValue4id = FeatureUtils.doMinMaxScaling(featureValue4id, minResultScore, maxResultScore, 0d, 1d);
                        candidate.setContextualScore(featureValue4id);
                        candidatesRankedByFeatureValue.add(candidate);
                    }
                }
                // List.sort is stable, so candidates with equal feature values keep their lexical
                // order.
                candidatesRankedByFeatureValue.sort(Comparator.comparingDouble(SynHit::getContextualScore).reversed());
                // Created lazily and only this taxonomy ID's entry is replaced, so orderings
                // already stored for other taxonomy IDs are kept.
                if (mmr.tax2semanticallyOrderedCandidates == null)
                    mmr.tax2semanticallyOrderedCandidates = new HashMap<>();
                mmr.tax2semanticallyOrderedCandidates.put(taxId, candidatesRankedByFeatureValue);
            }
        }

    }

    /**
     * Computes the final ordering per mention and taxonomy ID. Each semantically ordered hit gets
     * overallScore = f·lexical + (1−f)·contextual, with f chosen by exact or approximate match.
     * Approximate hits are then divided by ln(|symmetric token difference| + e) ×
     * threshold_approx_length_penalty_factor. Hits are sorted by that score into
     * tax2balancedScoreOrderedCandidates.
     */
    private void setBalancedScores(GeneDocument document, Parameters parameters) {
        double balancingFactorExact = parameters.getDouble(Configuration.dot("disambiguation", "lexical_semantic_balancing_factor_exact"));
        double balancingFactorApprox = parameters.getDouble(Configuration.dot("disambiguation", "lexical_semantic_balancing_factor_approx"));
        // Divides every approximate-match score, so it has to be non-zero for those scores to stay
        // finite.
        double penaltyFactor = parameters.getDouble(Configuration.dot("disambiguation", "threshold_approx_length_penalty_factor"));
        for (GeneMention gm : document.getNonRejectedGenesIterable()) {
            MentionMappingResult mmr = gm.getMentionMappingResult();
            // A fresh map per mention and call, so balanced orderings from an earlier call are
            // discarded even for taxonomy IDs that get no new entry.
            mmr.tax2balancedScoreOrderedCandidates = new HashMap<>();
            // Tokens are whitespace-split and kept as a set, so repeated tokens count once in the
            // penalty below.
            Set<String> gmTokens = Stream.of(gm.getNormalizedText().split("\\s+")).collect(Collectors.toSet());
            for (String taxId : gm.getTaxonomyIds()) {
                // Mentions without any semantic ordering get an empty balanced map. When the map
                // exists, it needs a list for every taxonomy ID of the mention, because a missing
                // one leaves synHits null for the loop.
                if (mmr.tax2semanticallyOrderedCandidates != null) {
                    List<SynHit> synHits = mmr.tax2semanticallyOrderedCandidates.get(taxId);
                    List<SynHit> balancedRerankedHits = new ArrayList<>();
                    for (SynHit sh : synHits) {
                        double balancingFactor = sh.isExactMatch() ? balancingFactorExact : balancingFactorApprox;
                        double entryScore = getLexicalSemanticBalancedSynHitScore(sh, balancingFactor);
                        if (!sh.isExactMatch()) {
                            // penalize approximate matches by the number of tokens not shared with the mention
                            Set<String> synhitTokens = Stream.of(sh.getSynonym().split("\\s+")).collect(Collectors.toSet());
                            // Example: mention "il 2 receptor" and synonym "il 2" give the
                            // symmetric difference {receptor}, size 1, and ln(1 + e) ≈ 1.313. With
                            // penalty factor 1, a balanced score of 0.6 becomes about 0.457. With
                            // no differing tokens ln(e) = 1, so the score is divided by the
                            // penalty factor alone, and a factor below 1 then raises it.
                            double penalty = Math.log(Sets.symmetricDifference(synhitTokens, gmTokens).size() + Math.E) * penaltyFactor;
                            entryScore /= penalty;
                        }
                        sh.setOverallScore(entryScore);
                        balancedRerankedHits.add(sh);
                    }
                    // Sorted descending, so index 0 holds the hit with the highest overall score.
                    balancedRerankedHits.sort(Comparator.comparingDouble(SynHit::getOverallScore).reversed());
                    mmr.tax2balancedScoreOrderedCandidates.put(taxId, balancedRerankedHits);
                }
            }
        }
    }

    /**
     * Example: factor 0.7, lexical 0.9 and contextual 0.2 give 0.63 + 0.06 = 0.69; with factor 0
     * the result is the contextual score alone.
     */
    private double getLexicalSemanticBalancedSynHitScore(SynHit sh, double balancingFactor) {
        // This method returns exactly the lexical score when balancingFactor is 1, otherwise the ranking formula
        return balancingFactor * (sh.getLexicalScore()) + (1d - balancingFactor) * sh.getContextualScore();
    }

    /**
     * Chooses how contextual scores are produced. A set model must carry a MALLET alphabet,
     * because the feature pipes are built against it so that feature names map into the model's
     * index space; a model without one throws NotImplementedException. Without any model, only the
     * linear_combination algorithm produces scores; otherwise no semantic ordering is written at
     * all.
     */
    private void rerankSemantically(GeneDocument document, Map<String, Map<String, Double>> ids2scores, Parameters parameters) {
        Object model = getDisambiguationModel();
        if (model != null) {
            FeatureNormalization featureNormalization = new FeatureNormalization("disambiguation");
            // Advanced once per mention/taxonomy pair; it only feeds the instance names of the
            // form documentId:gmid.
            int gmid = 0;

            if (!(model instanceof AlphabetCarrying))
                throw new NotImplementedException("Transformer-based disambiguation not yet implemented.");

            // Built once per document and shared by every instance below, so all instances of one
            // document pass through identical pipes.
            Pipe disambiguationFeaturePipes = getDisambiguationFeaturePipes(((AlphabetCarrying) model).getAlphabet(), parameters);


            for (GeneMention gm : document.getNonRejectedGenesIterable()) {
                for (String taxId : gm.getTaxonomyIds()) {
                    if (classifier != null || ranker != null)
                        rerankSemanticallyClassicalMl(document, gm, gmid++, taxId, ids2scores, featureNormalization, disambiguationFeaturePipes, parameters);
                }
            }

        } else if (parameters.getString(Configuration.dot("disambiguation", "algorithm")).equals("linear_combination")) {
            rerankSemanticallyLinearScoreCombination(document, ids2scores, parameters);
        }
    }

    /**
     * Scores every candidate ID by the sum of weight × value over its features, taken from
     * ids2scores and from the context scores of every gene set in the document. Each weight comes
     * from the disambiguation.<featureName> parameter. In training, per-feature minima and maxima
     * are accumulated into the shared Parameters and raw values are summed; otherwise values are
     * min-max normalized with those stored bounds. The result becomes the contextual score of
     * every original candidate with that ID, and candidates are re-sorted per taxonomy ID.
     */
    private void rerankSemanticallyLinearScoreCombination(GeneDocument document, Map<String, Map<String, Double>> ids2scores, Parameters parameters) {
        boolean scaleResultValues = parameters.getBoolean(Configuration.dot("disambiguation", "scale_result_score"));
        double minScalingValue = parameters.getDouble(Configuration.dot("disambiguation", "min_result_score"), -1d);
        double maxScalingValue = parameters.getDouble(Configuration.dot("disambiguation", "max_result_score"), -1d);
        @SuppressWarnings("unchecked")
        Map<String, Double> maxFeatureValues = (Map<String, Double>) parameters.getOrDefault(Configuration.PARAM_DISAMBIGUATION_LINCOMB_MAX_VALUES, null);
        @SuppressWarnings("unchecked")
        Map<String, Double> minFeatureValues = (Map<String, Double>) parameters.getOrDefault(Configuration.PARAM_DISAMBIGUATION_LINCOMB_MIN_VALUES, null);
        // Both bound maps are created and stored together, so exactly one of them being null
        // signals inconsistent parameters; the check runs only with assertions enabled.
        assert maxFeatureValues != null && minFeatureValues != null || maxFeatureValues == null && minFeatureValues == null : "Nonconsistent state for linear combination min-max values. Max values are null: " + (maxFeatureValues == null) + ", min values are null: " + (minFeatureValues == null);
        boolean training = parameters.getBoolean(Configuration.dot("disambiguation", "train_mode"));
        // The first training document creates the bound maps and stores them in Parameters, so
        // later documents of the same run extend the same maps and a scoring run can read the
        // final bounds.
        if (training && maxFeatureValues == null) {
            // initialize the min-max value data structures
            maxFeatureValues = new HashMap<>();
            minFeatureValues = new HashMap<>();
            parameters.put(Configuration.PARAM_DISAMBIGUATION_LINCOMB_MAX_VALUES, maxFeatureValues);
            parameters.put(Configuration.PARAM_DISAMBIGUATION_LINCOMB_MIN_VALUES, minFeatureValues);
        }
        // One final score per candidate ID, shared by all mentions whose candidates carry that ID.
        Map<String, Double> id2finalscore = new HashMap<>();
        for (String id : ids2scores.keySet()) {
            DoubleStream.Builder scoreBuilder = DoubleStream.builder();

            // First gather the weighted candidate features of the ID
            Map<String, Double> features = ids2scores.get(id);
            for (String featureName : features.keySet()) {
                // Every feature name that occurs needs a configured weight under
                // disambiguation.<featureName>.
                double featureWeight = parameters.getDouble(Configuration.dot("disambiguation", featureName));
                double featureValue = scaleLinearCombinationFeatureValue(maxFeatureValues, minFeatureValues, training, features, featureName);
                scoreBuilder.accept(featureWeight * featureValue);
            }

            // Add the gene set context scores, which are multiplied with some feature weight
            for (GeneSet gs : document.getGeneSets()) {
                Map<String, Double> contextScores = gs.getId2contextScores().get(id);
                if (contextScores != null) {
                    for (String featureName : contextScores.keySet()) {
                        double featureWeight = parameters.getDouble(Configuration.dot("disambiguation", featureName));
                        double featureValue = scaleLinearCombinationFeatureValue(maxFeatureValues, minFeatureValues, training, contextScores, featureName);
                        scoreBuilder.accept(featureWeight * featureValue);
                    }
                }
            }

            double score = scoreBuilder.build().sum();
            // Scaling is skipped when min_result_score + max_result_score is 0, for example when
            // both are set to 0.
            if (scaleResultValues && (minScalingValue + maxScalingValue) != 0)
                score = FeatureUtils.doMinMaxScaling(score, minScalingValue, maxScalingValue, 0, 1);
            id2finalscore.put(id, score);
        }
        for (GeneMention gm : document.getNonRejectedGenesIterable()) {
            if (gm.getMentionMappingResult().tax2semanticallyOrderedCandidates == null)
                gm.getMentionMappingResult().tax2semanticallyOrderedCandidates = new HashMap<>();
            Map<String, List<SynHit>> tax2originalCandidates = gm.getMentionMappingResult().tax2originalCandidates;
            for (String taxId : tax2originalCandidates.keySet()) {
                List<SynHit> candidates4tax = tax2originalCandidates.get(taxId);
                // A candidate whose ID is absent from ids2scores gets 0 and sorts below any
                // candidate with a positive score.
                candidates4tax.forEach(sh -> sh.setContextualScore(id2finalscore.getOrDefault(sh.getId(), 0d)));
                // Sorting produces a new list; the original candidate lists keep their order, and
                // only their SynHit scores change.
                List<SynHit> rerankedCandidates4tax = candidates4tax.stream().sorted(Comparator.comparingDouble(SynHit::getContextualScore).reversed()).collect(Collectors.toList());
                gm.getMentionMappingResult().tax2semanticallyOrderedCandidates.put(taxId, rerankedCandidates4tax);
            }
        }
    }

    /**
     * Example: in training, values 3 and then 7 for one feature leave min 3 and max 7 and are
     * returned unchanged. Scoring with those bounds maps 5 to (5 − 3) / (7 − 3) = 0.5 and 9 to
     * 1.5, since values are not clipped. When neither bound is positive, the raw value is
     * returned. A feature never seen in training has no stored bounds, and unboxing the missing
     * value throws NullPointerException; equal positive bounds divide by zero.
     */
    private double scaleLinearCombinationFeatureValue(Map<String, Double> maxFeatureValues, Map<String, Double> minFeatureValues, boolean training, Map<String, Double> features, String featureName) {
        Double featureValue = features.get(featureName);
        double effectiveFeatureValue;
        if (training) {
            maxFeatureValues.compute(featureName, (k, v) -> (v == null || featureValue > v) ? featureValue : v);
            minFeatureValues.compute(featureName, (k, v) -> (v == null || featureValue < v) ? featureValue : v);
            effectiveFeatureValue = featureValue;
        } else {
            double maxValue = maxFeatureValues.get(featureName);
            double minValue = minFeatureValues.get(featureName);
            if (maxValue > 0 || minValue > 0)
                effectiveFeatureValue = (featureValue - minValue) / (maxValue - minValue);
            else
                effectiveFeatureValue = featureValue;
        }
        return effectiveFeatureValue;
    }

    /**
     * The classifier takes precedence; the ranker is used only when no classifier is set.
     */
    private void rerankSemanticallyClassicalMl(GeneDocument document, GeneMention gm, int gmid, String taxId, Map<String, Map<String, Double>> ids2scores, FeatureNormalization featureNormalization, Pipe disambiguationFeaturePipes, Parameters parameters) {
        if (classifier != null)
            rerankSemanticallyClassifier(document, gm, gmid, taxId, ids2scores, featureNormalization, disambiguationFeaturePipes, parameters);
        else if (ranker != null)
            rerankSemanticallyRanker(document, gm, gmid, taxId, ids2scores, featureNormalization, disambiguationFeaturePipes, parameters);
    }

    /**
     * Ranks all original candidates of one taxonomy ID whose ID is in ids2scores; unlike the
     * classifier path there is no top-n cut. Each instance returned by ranker.rank carries a
     * "score" property, which is stored on the SynHit reached through "sh", and the hits are
     * sorted by it. With result scaling on, scores are scaled after sorting, which keeps the order
     * for any increasing scaling.
     */
    private void rerankSemanticallyRanker(GeneDocument document, GeneMention gm, int gmid, String taxId, Map<String, Map<String, Double>> ids2scores, FeatureNormalization featureNormalization, Pipe disambiguationFeaturePipes, Parameters parameters) {
        boolean scaleResultValues = parameters.getBoolean(Configuration.dot("disambiguation", "scale_result_score"));
        double minScalingValue = parameters.getDouble(Configuration.dot("disambiguation", "min_result_score"), -1d);
        double maxScalingValue = parameters.getDouble(Configuration.dot("disambiguation", "max_result_score"), -1d);
        MentionMappingResult mmr = gm.getMentionMappingResult();
        List<SynHit> candidates4tax = mmr.tax2originalCandidates.get(taxId);
        // Maps each candidate ID to the feature vector of its lexical ranking instance, found
        // through the instance's "sh" property. Collectors.toMap throws IllegalStateException if
        // two instances share an ID, and a taxonomy ID missing from
        // tax2originalCandidateRankingInstances makes get return null.
        final Map<String, FeatureVector> candidateRerankingFeatureVectors = mmr.tax2originalCandidateRankingInstances.get(taxId).stream().collect(Collectors.toMap(instance -> ((SynHit) instance.getProperty("sh")).getId(), instance -> (FeatureVector) instance.getData()));
        final InstanceList instances = new InstanceList(ranker.getAlphabet(), ranker.getTargetAlphabet());
        // Wraps the filtered stream's iterator as an Iterable for the enhanced for loop;
        // candidates without an ids2scores entry are skipped, because building their instance
        // needs that entry.
        for (SynHit candidate : (Iterable<SynHit>) () -> candidates4tax.stream().filter(sh -> ids2scores.containsKey(sh.getId())).iterator()) {
            instances.add(getSemanticRerankingFeatureInstance(document, ids2scores, (LabelAlphabet) ranker.getTargetAlphabet(), gmid, gm, candidate, candidateRerankingFeatureVectors, disambiguationFeaturePipes, parameters));
        }
        if (!instances.isEmpty()) {
            featureNormalization.applyFeatureNormalization(instances, parameters);
            InstanceList rerankedInstances = ranker.rank(instances);
            // The ranker's "score" property has to be a Double; it is narrowed to float precision
            // before it becomes the contextual score.
            rerankedInstances.forEach(i -> ((SynHit) i.getProperty("sh")).setContextualScore((float) (double) i.getProperty("score")));
            List<SynHit> rerankedCandidates = rerankedInstances.stream().map(i -> i.getProperty("sh")).map(SynHit.class::cast).sorted(Comparator.comparingDouble(SynHit::getContextualScore).reversed()).collect(Collectors.toList());
            if (scaleResultValues)
                rerankedCandidates.forEach(sh -> sh.setContextualScore(FeatureUtils.doMinMaxScaling(sh.getContextualScore(), minScalingValue, maxScalingValue, 0d, 1d)));
            if (mmr.tax2semanticallyOrderedCandidates == null)
                mmr.tax2semanticallyOrderedCandidates = new HashMap<>();
            mmr.tax2semanticallyOrderedCandidates.put(taxId, rerankedCandidates);
        }
    }

    /**
     * Assembles the per-instance feature pipeline from disambiguation flags in a fixed order. Each
     * enabled pipe adds features to the instance's Token, and Token2FeatureVector runs last to
     * turn those token features into a FeatureVector over dataAlphabet, so new feature pipes have
     * to go before it. MaxEnt token features are added only if candidate retrieval does not
     * already use them, and FamilyMatchPipe is added once when any of its four flags is on.
     */
    private Pipe getDisambiguationFeaturePipes(Alphabet dataAlphabet, Parameters parameters) {
        List<Pipe> activeFeaturePipes = new ArrayList<>();
        if (parameters.getBoolean(Configuration.dot("disambiguation", "use_token_features")) && !parameters.getBoolean(Configuration.dot("candidate_retrieval", "use_token_features")))
            activeFeaturePipes.add(new MaxEntScorerFeaturePipe(dataAlphabet));
        if (parameters.getBoolean(Configuration.dot("disambiguation", "use_gnormplus_chemical_suffix_features")))
            activeFeaturePipes.add(new ChemicalSuffix());
        if (parameters.getBoolean(Configuration.dot("disambiguation", "use_gnormplus_mention_type_hint_features")))
            activeFeaturePipes.add(new MentionTypeHint());
        if (parameters.getBoolean(Configuration.dot("disambiguation", "use_gnormplus_protein_symbols_features")))
            activeFeaturePipes.add(new ProteinSymbols());
        if (parameters.getBoolean(Configuration.dot("disambiguation", "use_gene_family_score_feature")))
            activeFeaturePipes.add(new FamilyGenegroupProbabilityPipe());
        if (parameters.getBoolean(Configuration.dot("disambiguation", "use_lastword_feature")))
            activeFeaturePipes.add(new LastWordPipe("LASTWORD"));
        if (parameters.getBoolean(Configuration.dot("disambiguation", "use_other_has_specifier")))
            activeFeaturePipes.add(new SpecifierDetectionPipe());
        if (parameters.getBoolean(Configuration.dot("disambiguation", "use_family_match_exact_feature")) || parameters.getBoolean(Configuration.dot("disambiguation", "use_family_match_score_feature")) || parameters.getBoolean(Configuration.dot("disambiguation", "use_family_match_rank_feature")) || parameters.getBoolean(Configuration.dot("disambiguation", "use_family_match_fraction_feature"))) {
            activeFeaturePipes.add(new FamilyMatchPipe(parameters));
        }
        activeFeaturePipes.add(new Token2FeatureVector(dataAlphabet, false, true));
        return new SerialPipes(activeFeaturePipes);
    }

    /**
     * Classifies the top-n original candidates of one taxonomy ID and orders them by the
     * classifier's confidence for the positive label. Candidates past position n get no new
     * contextual score and are absent from the stored list, so they also drop out of the balanced
     * ordering. An empty candidate list stores nothing for that taxonomy ID.
     */
    private void rerankSemanticallyClassifier(GeneDocument document, GeneMention gm, int gmid, String taxId, Map<String, Map<String, Double>> ids2scores, FeatureNormalization featureNormalization, Pipe disambiguationFeaturePipes, Parameters parameters) {
        boolean scaleResultValues = parameters.getBoolean(Configuration.dot("disambiguation", "scale_result_score"));
        double minScalingValue = parameters.getDouble(Configuration.dot("disambiguation", "min_result_score"), -1d);
        double maxScalingValue = parameters.getDouble(Configuration.dot("disambiguation", "max_result_score"), -1d);

        MentionMappingResult mmr = gm.getMentionMappingResult();
        List<SynHit> candidates4tax = mmr.tax2originalCandidates.get(taxId);
        if (!candidates4tax.isEmpty()) {
            if (mmr.tax2semanticallyOrderedCandidates == null)
                mmr.tax2semanticallyOrderedCandidates = new HashMap<>();
        }

        if (!candidates4tax.isEmpty()) {
            // Only consider the top n candidates for reranking
            int disambiguationHead = parameters.getInt(Configuration.dot("disambiguation", "top_n_candidates_for_reranking"));
            // The instance builder receives no lexical reranking vectors on this path.
            final Map<String, FeatureVector> candidateRerankingFeatureVectors = Collections.emptyMap();
            // Instances use the classifier's own alphabets so their feature indices match the ones
            // it was trained on.
            final InstanceList instances = new InstanceList(classifier.getAlphabet(), classifier.getLabelAlphabet());
            for (SynHit candidate : candidates4tax.subList(0, Math.min(disambiguationHead, candidates4tax.size()))) {
                // Create an instance for each candidate
                instances.add(getSemanticRerankingFeatureInstance(document, ids2scores, classifier.getLabelAlphabet(), gmid, gm, candidate, candidateRerankingFeatureVectors, disambiguationFeaturePipes, parameters));
            }
            if (!instances.isEmpty()) {
                featureNormalization.applyFeatureNormalization(instances, parameters);
                List<Classification> classifications = classifier.classify(instances);
                // The positive class is the label whose entry is the Float 1, the same entry used
                // when gold IDs are labelled in getSemanticRerankingFeatureInstance, so labelling
                // and lookup must keep using the same type.
                Label positiveLabel = classifier.getLabelAlphabet().lookupLabel(1f);
                List<Instance> rerankedInstances = new ArrayList<>(instances.size());
                for (Classification classification : classifications) {
                    Instance instance = classification.getInstance();
                    // The label vector holds one value per label; the entry at the positive
                    // label's index is the confidence that this candidate is correct.
                    double confidenceForPositive = classification.getLabelVector().value(positiveLabel.getIndex());
                    if (scaleResultValues)
                        confidenceForPositive = FeatureUtils.doMinMaxScaling(confidenceForPositive, minScalingValue, maxScalingValue, 0d, 1d);
                    instance.setProperty("score", confidenceForPositive);
                    rerankedInstances.add(instance);
                }
                rerankedInstances.sort(Comparator.<Instance>comparingDouble(instance -> (double) instance.getProperty("score")).reversed());
                // Scores are written back to the SynHits through the "sh" property, which ties
                // each classified instance to its candidate.
                rerankedInstances.forEach(i -> ((SynHit) i.getProperty("sh")).setContextualScore((double) i.getProperty("score")));
                List<SynHit> rerankedCandidates = rerankedInstances.stream().map(i -> i.getProperty("sh")).map(SynHit.class::cast).sorted(Comparator.comparingDouble(SynHit::getContextualScore).reversed()).collect(Collectors.toList());
                mmr.tax2semanticallyOrderedCandidates.put(taxId, rerankedCandidates);
            }
        }
    }

    /**
     * A null result puts doContextRanking into training mode for non-linear algorithms and sends
     * rerankSemantically to the linear-combination branch or to no reranking at all.
     */
    private Object getDisambiguationModel() {
        Object model = classifier != null ? classifier : ranker;
        if (model == null)
            model = transformerConnection;
        return model;
    }

    /**
     * Builds labelled training instances for the top-n original candidates of every mention in
     * every gene set. The data and label alphabets live in Parameters, so all documents of one
     * training run share one feature and label index space; the first document creates and stores
     * them. gmid advances once per candidate here, whereas rerankSemantically advances it per
     * mention and taxonomy ID, so instance names differ between training and scoring.
     */
    public InstanceList createClassificationInstances(GeneDocument document, Map<String, Map<String, Double>> ids2scores, Parameters parameters) {
        final int numCandidatesToDisambiguate = parameters.getInt(Configuration.dot("disambiguation", "top_n_candidates_for_reranking"));
        final String dataAlphabetKey = Configuration.dot("disambiguation", "data_alphabet");
        final String targetAlphabetKey = Configuration.dot("disambiguation", "target_alphabet");
        // getOrDefault builds a new empty alphabet on every call; it is kept only when the key is
        // still absent.
        final Alphabet dataAlphabet = (Alphabet) parameters.getOrDefault(dataAlphabetKey, new Alphabet());
        final LabelAlphabet targetAlphabet = (LabelAlphabet) parameters.getOrDefault(targetAlphabetKey, new LabelAlphabet());
        final Pipe disambiguationFeaturePipes = getDisambiguationFeaturePipes(dataAlphabet, parameters);
        // first time we stumble upon, put the alphabets into parameters (as the pipes have been build)
        if (!parameters.containsKey(dataAlphabetKey)) {
            parameters.put(dataAlphabetKey, dataAlphabet);
            parameters.put(targetAlphabetKey, targetAlphabet);
        }
        InstanceList instances = new InstanceList(dataAlphabet, targetAlphabet);
        int gmid = 0;

        for (GeneSet gs : document.getGeneSets()) {
            for (GeneMention gm : gs) {
                for (String taxId : gm.getTaxonomyIds()) {
                    List<SynHit> candidates4tax = gm.getMentionMappingResult().tax2originalCandidates.get(taxId);
                    final Map<String, FeatureVector> candidateRerankingFeatureVectors = Collections.emptyMap();
                    // Stops at the list size or top-n, whichever comes first; each taxonomy ID of
                    // the mention needs an original candidate list, or candidates4tax is null.
                    for (int i = 0; i < candidates4tax.size() && i < numCandidatesToDisambiguate; i++) {
                        SynHit candidate = candidates4tax.get(i);
                        Instance instance = getSemanticRerankingFeatureInstance(document, ids2scores, targetAlphabet, gmid++, gm, candidate, candidateRerankingFeatureVectors, disambiguationFeaturePipes, parameters);
                        instances.add(instance);
                    }
                }
            }
        }
        return instances;
    }

    /**
     * Builds one instance for a mention/candidate pair. The Token carries the mention's normalized
     * text and, as named feature values, every ids2scores feature of the candidate ID. The label
     * is 1 for a gold ID and 0 otherwise. The "sh", "gm" and "gs" properties let callers map a
     * classified or ranked instance back to its SynHit, mention and gene set. The returned
     * instance is the one produced after all feature pipes have run.
     */
    public Instance getSemanticRerankingFeatureInstance(GeneDocument document, Map<String, Map<String, Double>> ids2scores, LabelAlphabet targetAlphabet, int gmid, GeneMention gm, SynHit candidate, Map<String, FeatureVector> candidateRerankingFeatureVectors, Pipe featurePipes, Parameters parameters) {
        String geneId = candidate.getId();
        // The candidate ID must have an entry in ids2scores, or scores.keySet() throws;
        // collectCandidateDisambiguationScores gives every original candidate at least the
        // mention_score_lucene feature.
        Map<String, Double> scores = ids2scores.get(geneId);

        Token token = new Token(gm.getNormalizedText());
        for (String featureName : scores.keySet()) {
            token.setFeatureValue(featureName, scores.get(featureName));
        }

        // Context scores of the mention's gene set are added after the ids2scores features and
        // replace any feature with the same name.
        Map<String, Double> contextScores4Id = gm.getSingleGeneSet().getId2contextScores().get(geneId);
        if (contextScores4Id != null) {
            for (String featureName : contextScores4Id.keySet()) {
                token.setFeatureValue(featureName, contextScores4Id.get(featureName));
            }
        }

        Label label;
        // With mention-level gold offsets, the label checks the mention's own gold IDs; otherwise
        // any gold ID of the document counts. Example: with document gold IDs {A}, a mention with
        // candidates A and B yields labels 1 and 0, even if that mention refers to another gene.
        if (document.isGoldHasOffsets()) {
            List<String> allGoldIds = gm.getAllGoldIdsAsList();
            label = allGoldIds.contains(geneId) ? targetAlphabet.lookupLabel(1f) : targetAlphabet.lookupLabel(0f);
        } else
            label = document.getGoldIds().contains(geneId) ? targetAlphabet.lookupLabel(1f) : targetAlphabet.lookupLabel(0f);

        // The name documentId:gmid identifies the mention/taxonomy pair when scoring and the
        // single candidate in training; the source field holds the gene ID.
        Instance instance = new Instance(token, label, document.getId() + ":" + gmid, geneId);
        instance.setProperty("sh", candidate);
        instance.setProperty("gm", gm);
        instance.setProperty("gs", gm.getSingleGeneSet());
        // instanceFrom runs the instance through all pipes in order, ending with the conversion to
        // a FeatureVector.
        return featurePipes.instanceFrom(instance);
    }

    /**
     * Copies every feature of the candidate's lexical reranking vector into the token under its
     * alphabet name. Sparse vectors list their alphabet indices in getIndices(); for dense vectors
     * that array is null, and location i serves as the index.
     */
    private void addLexicalRerankingFeatures(SynHit candidate, Map<String, FeatureVector> candidateRerankingFeatureVectors, Token token) {
        FeatureVector candidateRerankingFeatureVector = candidateRerankingFeatureVectors.get(candidate.getId());
        assert candidateRerankingFeatureVector != null : "We try to disambiguate with a gene ID for which there is no candidate re-ranking instance. This is either a programming error.";
        Alphabet candidateRerankingAlphabet = candidateRerankingFeatureVector.getAlphabet();
        int[] candidateRerankingIndices = candidateRerankingFeatureVector.getIndices();
        for (int i = 0; i < candidateRerankingFeatureVector.numLocations(); i++) {
            int index = candidateRerankingIndices != null ? candidateRerankingIndices[i] : i;
            String candidateRerankingFeatureName = (String) candidateRerankingAlphabet.lookupObject(index);
            double value = candidateRerankingFeatureVector.value(index);
            token.setFeatureValue(candidateRerankingFeatureName, value);
        }
    }

    /**
     * Builds the ids2scores feature table for a document. It gathers the mention names per
     * candidate ID and adds Lucene and Jaro-Winkler synonym scores, optionally pruning IDs with
     * the intersection filter. It then scores record fields against the mention texts and
     * chromosome locations, writes gene-set context scores into the GeneSets and adds
     * synonym-versus-context-item scores. Finally it records each original candidate's Lucene
     * retrieval score. The returned map is immutable and empty when no mention has a candidate.
     */
    public Map<String, Map<String, Double>> collectCandidateDisambiguationScores(GeneDocument document, Parameters parameters) {
        Map<String, Map<String, Collection<GeneName>>> tax2eg2entities = findTaggedSynonymsForIds(document, parameters);

        // merge the ID mappings of all taxonomy IDs into a single map
        Optional<Map<String, Collection<GeneName>>> ids2EntitesOpt = tax2eg2entities.keySet().stream().map(tax2eg2entities::get).reduce((m1, m2) -> {
            m1.putAll(m2);
            return m1;
        });
        Map<String, Map<String, Double>> ids2scores = Collections.emptyMap();
        if (ids2EntitesOpt.isPresent()) {
            Map<String, Collection<GeneName>> ids2entities = ids2EntitesOpt.get();

            ids2scores = new HashMap<>();
            // Both stay empty immutable maps when their query type is disabled, and the
            // intersection filter and Jaro-Winkler scoring then see no synonyms for that type.
            Map<String, Multimap<String, String>> ids2synonymsExact = Collections.emptyMap();
            Map<String, Multimap<String, String>> ids2synonymsApprx = Collections.emptyMap();
            // The Lucene query also runs when only Jaro-Winkler scores are wanted, because it
            // returns the synonym names those scores are computed on.
            if (parameters.getBoolean(Configuration.dot("disambiguation", "use_lucene_exact_scores")) || parameters.getBoolean(Configuration.dot("disambiguation", "use_jaro_winkler_exact_scores"))) {
                ids2synonymsExact = addEntity2SynonymsLuceneScores(ids2entities, "exact", ids2scores, parameters);
            }
            if (parameters.getBoolean(Configuration.dot("disambiguation", "use_lucene_approx_scores")) || parameters.getBoolean(Configuration.dot("disambiguation", "use_jaro_winkler_approx_scores"))) {
                ids2synonymsApprx = addEntity2SynonymsLuceneScores(ids2entities, "apprx", ids2scores, parameters);
            }
            // Runs before the Jaro-Winkler and context scoring, so pruned IDs are already gone
            // from ids2entities and the synonym maps and receive no further features from those
            // steps.
            if (parameters.getBoolean(Configuration.dot("disambiguation", "intersection_filter"))) {
                intersectionFilter(ids2entities, ids2synonymsExact, ids2synonymsApprx, ids2scores);
            }
            if (parameters.getBoolean(Configuration.dot("disambiguation", "use_jaro_winkler_exact_scores"))) {
                addEntity2SynonymsJaroWinklerScores(ids2entities, ids2synonymsExact, true, ids2scores, parameters);
            }
            if (parameters.getBoolean(Configuration.dot("disambiguation", "use_jaro_winkler_approx_scores"))) {
                addEntity2SynonymsJaroWinklerScores(ids2entities, ids2synonymsApprx, false, ids2scores, parameters);
            }

            Scorer scorer = new JaroWinklerScorer();
            Scorer tokenJaro = new TokenJaroSimilarityScorer();
            Scorer levenshtein = new LevenshteinScorer();
            Scorer jaccard = new JaccardScorer();
            Scorer sw = new SmithWatermanScorer();
            // Normalized texts of non-rejected mentions plus string forms of the document's
            // chromosome locations; duplicates count once.
            Set<String> entities = Stream.concat(document.getNonRejectedGenes().map(GeneMention::getNormalizedText), document.findChromosomeLocations().stream().map(GeneLocation::toString)).collect(Collectors.toSet());
            // Every candidate must be a GeneRecordHit, or the cast throws. When several mentions
            // share a candidate ID, the first hit is kept. Rejected mentions are included, as in
            // ids2entities.
            Map<String, GeneRecordHit> ids2candidates = document.getGenes().map(GeneMention::getMentionMappingResult).flatMap(mmr -> mmr.tax2originalCandidates.values().stream()).flatMap(List::stream).map(GeneRecordHit.class::cast).collect(Collectors.toMap(SynHit::getId, Function.identity(), (sh1, sh2) -> sh1));
            // For each ID, sums into genecontext_semanticcontext_JAROWINKLER the Jaro-Winkler
            // similarities of the candidate's symbol, map location, chromosome and each
            // description against every text in entities. Example: 4 entity texts, a symbol and a
            // chromosome, no map location and 2 descriptions give 4 × 4 = 16 summed values. The
            // IDs come from the same candidate lists as ids2candidates, so the lookup finds a hit.
            for (String id : ids2entities.keySet()) {
                try {
                    GeneRecordHit candidate = ids2candidates.get(id);
                    String symbol = candidate.getSymbol();
                    String mapLocation = candidate.getMapLocation();
                    String chromosome = candidate.getChromosome();
                    Collection<String> descriptions = contextItemsIndex.getContextItems(id, "description").stream().collect(Collectors.toList());
                    DoubleStream.Builder scoreBuilder = DoubleStream.builder();
                    for (String taggedGene : entities) {
                        double symbolScoreJW = 0d;
                        double mapLocationScoreJW = 0d;
                        double chromosomeScoreJW = 0d;
                        double descriptionScoreJW = 0d;

                        double symbolScoreTJ = 0d;
                        double mapLocationScoreTJ = 0d;
                        double chromosomeScoreTJ = 0d;
                        double descriptionScoreTJ = 0d;

                        double symbolScoreLS = 0d;
                        double mapLocationScoreLS = 0d;
                        double chromosomeScoreLS = 0d;
                        double descriptionScoreLS = 0d;

                        double symbolScoreSW = 0d;
                        double mapLocationScoreSW = 0d;
                        double chromosomeScoreSW = 0d;
                        double descriptionScoreSW = 0d;

                        double symbolScoreJC = 0d;
                        double mapLocationScoreJC = 0d;
                        double chromosomeScoreJC = 0d;
                        double descriptionScoreJC = 0d;

                        if (symbol != null) {
                            symbolScoreJW = scorer.getScore(symbol, taggedGene);
                            symbolScoreTJ = tokenJaro.getScore(symbol, taggedGene);
                            symbolScoreLS = levenshtein.getScore(symbol, taggedGene);
                            symbolScoreSW = sw.getScore(symbol, taggedGene);
                            symbolScoreJC = jaccard.getScore(symbol, taggedGene);
                            scoreBuilder.accept(symbolScoreJW);
                        }
                        if (mapLocation != null) {
                            mapLocationScoreJW = scorer.getScore(mapLocation, taggedGene);
                            mapLocationScoreTJ = tokenJaro.getScore(mapLocation, taggedGene);
                            mapLocationScoreLS = levenshtein.getScore(mapLocation, taggedGene);
                            mapLocationScoreSW = sw.getScore(mapLocation, taggedGene);
                            mapLocationScoreJC = jaccard.getScore(mapLocation, taggedGene);
                            scoreBuilder.accept(mapLocationScoreJW);
                        }
                        if (chromosome != null) {
                            chromosomeScoreJW = scorer.getScore(chromosome, taggedGene);
                            chromosomeScoreTJ = tokenJaro.getScore(chromosome, taggedGene);
                            chromosomeScoreLS = levenshtein.getScore(chromosome, taggedGene);
                            chromosomeScoreSW = sw.getScore(chromosome, taggedGene);
                            chromosomeScoreJC = jaccard.getScore(chromosome, taggedGene);
                            scoreBuilder.accept(chromosomeScoreJW);
                        }
                        for (String description : descriptions){
                            descriptionScoreJW = scorer.getScore(description, taggedGene);
                            descriptionScoreTJ = tokenJaro.getScore(description, taggedGene);
                            descriptionScoreLS = levenshtein.getScore(description, taggedGene);
                            descriptionScoreSW = sw.getScore(description, taggedGene);
                            descriptionScoreJC = jaccard.getScore(description, taggedGene);
                            scoreBuilder.accept(descriptionScoreJW);
                        }
                        if (id.equals("1438") || id.equals("1439"))
                            System.out.println("muh");
                    }
                    double sum = scoreBuilder.build().sum();
                    Map<String, Double> id2scores = ids2scores.compute(id, (k, v) -> v != null ? v : new HashMap<>());
                    // compute creates the ID's feature map if no earlier step did.
                    id2scores.put("genecontext_semanticcontext_JAROWINKLER", sum);
                } catch (ExecutionException e) {
                    log.error("Could not retrieve the description of gene with ID {}", id, e);

                }

            }
            // Gene-set context scores are stored on the GeneSets and synonym context scores in
            // ids2scores; an IOException from the index is rethrown unchecked.
            try {

                setGeneSetContext2ContextItemsScores(document, ids2entities.keySet(), parameters);
                setGeneSetContext2SynonymScores(document, ids2entities.keySet(), parameters);
                addSynonym2ContextItemsScores(ids2entities, ids2scores, parameters);
            } catch (IOException e) {
                throw new GeneMapperRuntimeException(e);
            }

            // Covers every mention, rejected ones included, and every original candidate, not just
            // the top n, so every candidate ID ends up with at least this feature, which instance
            // building relies on. When several mentions share a candidate ID, the last hit visited
            // sets the value.
            for (GeneMention gm : document.getGenesIterable()) {
                for (List<SynHit> synHitList : gm.getMentionMappingResult().tax2originalCandidates.values()) {
                    for (SynHit sh : synHitList) {
                        Map<String, Double> scores4id = ids2scores.compute(sh.getId(), (k, v) -> v != null ? v : new HashMap<>());
                        scores4id.put("mention_score_lucene", (double) sh.getLuceneScore());
                    }
                }
            }
        }
        return ids2scores;

    }

    /**
     * Gives each ID a term set: tokens shared between its tagged mention names and its exact or
     * approximate synonyms, plus its whole exact synonyms. An ID whose term set is a strict subset
     * of another ID's is removed from every map passed in, including scores already in ids2scores.
     * Example: A with {il, 2, il 2} and B with {il} removes B. Equal-sized sets, even identical
     * ones, are both kept, and an ID with an empty term set loses to any ID with terms.
     */
    private void intersectionFilter(Map<String, Collection<GeneName>> ids2entities, Map<String, Multimap<String, String>> ids2synonymsExact, Map<String, Multimap<String, String>> ids2synonymsApprx, Map<String, Map<String, Double>> ids2scores) {
        Map<String, Set<String>> ids2entityTerms = new HashMap<>();
        for (String geneId : ids2entities.keySet()) {
            Collection<GeneName> geneNames4id = ids2entities.get(geneId);
            // Whitespace tokens of all tagged mention names of this ID.
            Set<String> taggedTokens = geneNames4id.stream().map(GeneName::getNormalizedText).map(text -> text.split("\\s+")).flatMap(Arrays::stream).collect(Collectors.toSet());
            Set<String> exactSynonymTokens = null, approxSynonymTokens;
            Set<String> allSynonymTokens, matchedTokens4id, entities4id, terms4Id;
            exactSynonymTokens = ids2synonymsExact.containsKey(geneId) ? ids2synonymsExact.get(geneId).values().stream().map(syn -> syn.split("\\s+")).flatMap(Arrays::stream).collect(Collectors.toSet()) : Collections.emptySet();
            approxSynonymTokens = ids2synonymsApprx.containsKey(geneId) ? ids2synonymsApprx.get(geneId).values().stream().map(syn -> syn.split("\\s+")).flatMap(Arrays::stream).collect(Collectors.toSet()) : Collections.emptySet();
            allSynonymTokens = Sets.union(exactSynonymTokens, approxSynonymTokens);
            matchedTokens4id = Sets.intersection(taggedTokens, allSynonymTokens);
            // Whole exact synonyms are added as terms, so a multi-word exact synonym counts as one
            // term next to its tokens.
            entities4id = ids2synonymsExact.containsKey(geneId) ? ids2synonymsExact.get(geneId).values().stream().collect(Collectors.toSet()) : Collections.emptySet();
            terms4Id = Sets.union(matchedTokens4id, entities4id);
            ids2entityTerms.put(geneId, terms4Id);
        }
        // remove IDs whose terms are a proper subset of the terms of another ID
        Set<String> geneIds = new HashSet<>(ids2entities.keySet());
        for (String i : geneIds)
            for (String j : geneIds) {
                if (i != j) {
                    String toRemove = null;
                    Set<String> iTerms = ids2entityTerms.get(i);
                    Set<String> jTerms = ids2entityTerms.get(j);
                    if (iTerms != null && jTerms != null) {
                        boolean equalSize = iTerms.size() == jTerms.size();
                        // Different sizes plus containment means a strict superset, so the smaller
                        // side is the one removed.
                        if (!equalSize && iTerms.containsAll(jTerms))
                            toRemove = j;
                        else if (!equalSize && jTerms.containsAll(iTerms))
                            toRemove = i;
                        if (toRemove != null) {
                            ids2entityTerms.remove(toRemove);
                            ids2entities.remove(toRemove);
                            ids2scores.remove(toRemove);
                            ids2synonymsExact.remove(toRemove);
                            ids2synonymsApprx.remove(toRemove);
                        }
                    }
                }
            }

    }

    /**
     * Scores each gene set's document context against candidate synonyms. Within a set, the
     * stopword-filtered token window goes to candidateRetrieval as a bag of words, restricted to
     * the set's candidate IDs that are also being scored. The hit per ID yields
     * gscontext_CANDIDATES_LUCENE (its Lucene score) and gscontext_CANDIDATES_JAROWINKLER (the hit
     * synonym against the joined context), both stored on the GeneSet. An ID without a hit gets no
     * Lucene feature but a Jaro-Winkler feature of 0.
     */
    private void setGeneSetContext2SynonymScores(GeneDocument document, Set<String> geneIdsToScore, Parameters parameters) {
        boolean scoreGscontextOnSynonymsLucene = parameters.getBoolean(Configuration.dot("disambiguation", "score_gscontext_on_synonyms_lucene"));
        boolean scoreGscontextOnSynonymsJaroWinkler = parameters.getBoolean(Configuration.dot("disambiguation", "score_gscontext_on_synonyms_jaro_winkler"));

        if (scoreGscontextOnSynonymsLucene || scoreGscontextOnSynonymsJaroWinkler) {
            int tokenWindowGenesetsSize = parameters.getInt(Configuration.dot("disambiguation", "token_window_gene_sets_size"));
            boolean makeTokenWindowDistinct = parameters.getBoolean(Configuration.dot("disambiguation", "make_token_window_distinct"));
            boolean normalizeLuceneSynonymScores = parameters.getBoolean(Configuration.dot("disambiguation", "normalize_lucene_synonym_scores"));
            boolean normalizeJaroWinklerSynonymScores = parameters.getBoolean(Configuration.dot("disambiguation", "normalize_jaro_winkler_synonym_scores"));

            for (GeneSet gs : document.getGeneSets()) {
                List<String> gsContext = ContextUtils.filterStopwords(gs.getDocumentContext(tokenWindowGenesetsSize, Collections.emptySet(), true, makeTokenWindowDistinct)).collect(Collectors.toList());
                Map<String, Double> ids2lucenescores = new HashMap<>();
                Multiset<String> idCounts = HashMultiset.create();
                // Restricting to IDs still being scored keeps IDs pruned by the intersection
                // filter out of the query.
                Set<String> idsInGs = gs.getCandidateGeneIds().collect(Collectors.toSet());
                Set<String> geneIdsToScoreInGs = geneIdsToScore.stream().filter(idsInGs::contains).collect(Collectors.toSet());

                // Collectors.toMap throws IllegalStateException if the retrieval returns two hits
                // with the same ID.
                Map<String, SynHit> synHits = candidateRetrieval.scoreIdsByBoWSynonyms(gsContext, geneIdsToScoreInGs, LuceneCandidateRetrieval.GENE_RECORDS_FLAT_DISJUNCTION).stream().collect(Collectors.toMap(SynHit::getId, Function.identity()));
                Multimap<String, String> id2synonyms = HashMultimap.create();
                for (String id : geneIdsToScoreInGs) {
                    SynHit sh = synHits.get(id);
                    if (sh != null) {
                        if (scoreGscontextOnSynonymsLucene)
                            ids2lucenescores.merge(id, (double) sh.getLuceneScore(), Double::sum);
                        // Each ID is counted at most once per gene set here, so the Lucene
                        // normalization below divides by 1.
                        idCounts.add(id);
                        id2synonyms.put(id, sh.getSynonym());
                    }
                }

                if (normalizeLuceneSynonymScores && scoreGscontextOnSynonymsLucene) {
                    ids2lucenescores.replaceAll((k, v) -> v / idCounts.count(k));
                }

                for (String id : geneIdsToScoreInGs) {
                    Double luceneScore = ids2lucenescores.get(id);
                    if (scoreGscontextOnSynonymsLucene && luceneScore != null)
                        gs.addContextScore(id, "gscontext_CANDIDATES_LUCENE", luceneScore);
                    if (scoreGscontextOnSynonymsJaroWinkler) {
                        String contextString = String.join(" ", gsContext);
                        DoubleStream geneContextSynonymJaroWinklerScores = id2synonyms.get(id).stream().mapToDouble(s -> jaroWinkler.getScore(s, contextString));
                        // Averages or sums over the ID's synonyms; with no synonym both give 0.
                        double jwScore = normalizeJaroWinklerSynonymScores ? geneContextSynonymJaroWinklerScores.average().orElse(0d) : geneContextSynonymJaroWinklerScores.sum();
                        gs.addContextScore(id, "gscontext_CANDIDATES_JAROWINKLER", jwScore);
                    }
                }

            }

        }
    }

    /**
     * For each candidate ID, space-joins the normalized texts of its tagged mention names and
     * scores that string against the ID's context items per field, using the persistent cache
     * keyed by ID, SHA-1 of the string, field and Jaro-Winkler flag. Lucene features are written
     * for generif, interaction and summary. Description results contribute only the Jaro-Winkler
     * feature, the similarity between the best matching context item and the joined names.
     */
    public void addSynonym2ContextItemsScores(Map<String, Collection<GeneName>> ids2entities, Map<String, Map<String, Double>> ids2scores, Parameters parameters) throws IOException {
        boolean scoreSynonymsOnGenerifsLucene = parameters.getBoolean(Configuration.dot("disambiguation", "score_synonyms_on_generifs_lucene"));
        boolean scoreSynonymsOnGenerifsJaroWinkler = parameters.getBoolean(Configuration.dot("disambiguation", "score_synonyms_on_generifs_jaro_winkler"));
        boolean scoreSynonymsOnSummariesLucene = parameters.getBoolean(Configuration.dot("disambiguation", "score_synonyms_on_summaries_lucene"));
        boolean scoreSynonymsOnSummariesJaroWinkler = parameters.getBoolean(Configuration.dot("disambiguation", "score_synonyms_on_summaries_jaro_winkler"));
        boolean scoreSynonymsOnInteractionsJaroWinkler = parameters.getBoolean(Configuration.dot("disambiguation", "score_synonyms_on_interactions_jaro_winkler"));
        boolean scoreSynonymsOnInteractionsLucene = parameters.getBoolean(Configuration.dot("disambiguation", "score_synonyms_on_interactions_lucene"));
        boolean scoreDescriptionsWithLucene = parameters.getBoolean(Configuration.dot("disambiguation", "score_synonyms_on_descriptions_lucene"));
        boolean scoreDescriptionsWithJaroWinkler = parameters.getBoolean(Configuration.dot("disambiguation", "score_synonyms_on_descriptions_jaro_winkler"));
        boolean scoreSynonymsOnGenerifs = scoreSynonymsOnGenerifsLucene || scoreSynonymsOnGenerifsJaroWinkler;
        boolean scoreSynonymsOnInteractions = scoreSynonymsOnInteractionsLucene || scoreSynonymsOnInteractionsJaroWinkler;
        boolean scoreSynonymsOnSummaries = scoreSynonymsOnSummariesLucene || scoreSynonymsOnSummariesJaroWinkler;
        boolean scoreSynonymsOnDescriptions = scoreDescriptionsWithLucene || scoreDescriptionsWithJaroWinkler;

        Map<String, Map<String, Map<String, Pair<Double, String>>>> id2queryResult = new HashMap<>();
        Map<String, String> id2concatenatedEntities = new HashMap<>();

        for (String id : ids2entities.keySet()) {
            String synonymsString = ids2entities.get(id).stream().map(GeneName::getNormalizedText).collect(Collectors.joining(" "));
            id2concatenatedEntities.put(id, synonymsString);
            // String.getBytes() encodes with the platform default charset, so for non-ASCII names
            // the hash, and with it the cache key, depends on that setting.
            byte[] contextHash = DigestUtils.sha1(synonymsString.getBytes());

            ContextScoreCacheKey generifKey = new ContextScoreCacheKey(Collections.singleton(id), contextHash,
                    "generif",
                    scoreSynonymsOnGenerifsJaroWinkler);
            ContextScoreCacheKey intKey = new ContextScoreCacheKey(Collections.singleton(id), contextHash,
                    "interaction",
                    scoreSynonymsOnInteractionsJaroWinkler);
            ContextScoreCacheKey summaryKey = new ContextScoreCacheKey(Collections.singleton(id), contextHash,
                    "summary",
                    scoreSynonymsOnSummariesJaroWinkler);
            ContextScoreCacheKey descKey = new ContextScoreCacheKey(Collections.singleton(id), contextHash,
                    "description",
                    scoreDescriptionsWithJaroWinkler);

            // Cache misses return null and are filled by querying the index and storing the
            // result; disabled fields stay null and are never queried.
            Map<String, Pair<Double, String>> synonymsGenerifResult = scoreSynonymsOnGenerifs ? persistentCache.get(generifKey) : null;
            Map<String, Pair<Double, String>> synonymsInteractionResult = scoreSynonymsOnInteractions ? persistentCache.get(intKey) : null;
            Map<String, Pair<Double, String>> synonymsSummaryResult = scoreSynonymsOnSummaries ? persistentCache.get(summaryKey) : null;
            Map<String, Pair<Double, String>> synonymsDescResult = scoreSynonymsOnDescriptions ? persistentCache.get(descKey) : null;
            if (scoreSynonymsOnGenerifs && synonymsGenerifResult == null) {
                BooleanQuery generifQ = ContextUtils.makeContextQuery(synonymsString, "generif");
                synonymsGenerifResult = contextItemsIndex.getContextItemScores(Collections.singleton(id), generifQ, "generif", scoreSynonymsOnGenerifsJaroWinkler);
                persistentCache.put(generifKey, synonymsGenerifResult);
            }
            // The field's result map is stored under the ID even when the index returned no entry
            // for that ID.
            if (scoreSynonymsOnGenerifs)
                id2queryResult.compute(id, (k, v) -> v != null ? v : new HashMap<>()).put("generif", synonymsGenerifResult);
            if (scoreSynonymsOnInteractions && synonymsInteractionResult == null) {
                BooleanQuery intQ = ContextUtils.makeContextQuery(synonymsString, "interaction");
                synonymsInteractionResult = contextItemsIndex.getContextItemScores(Collections.singleton(id), intQ, "interaction", scoreSynonymsOnInteractionsJaroWinkler);
                persistentCache.put(intKey, synonymsInteractionResult);
            }
            if (scoreSynonymsOnInteractions)
                id2queryResult.compute(id, (k, v) -> v != null ? v : new HashMap<>()).put("interaction", synonymsInteractionResult);
            if (scoreSynonymsOnSummaries && synonymsSummaryResult == null) {
                BooleanQuery sumQ = ContextUtils.makeContextQuery(synonymsString, "summary");
                synonymsSummaryResult = contextItemsIndex.getContextItemScores(Collections.singleton(id), sumQ, "summary", scoreSynonymsOnSummariesJaroWinkler);
                persistentCache.put(summaryKey, synonymsSummaryResult);
            }
            if (scoreSynonymsOnSummaries)
                id2queryResult.compute(id, (k, v) -> v != null ? v : new HashMap<>()).put("summary", synonymsSummaryResult);
            if (scoreSynonymsOnDescriptions && synonymsDescResult == null) {
                BooleanQuery descQ = ContextUtils.makeContextQuery(synonymsString,"description");
                synonymsDescResult = contextItemsIndex.getContextItemScores(Collections.singleton(id), descQ, "description", scoreDescriptionsWithJaroWinkler);
                persistentCache.put(descKey, synonymsDescResult);
            }
            if (scoreSynonymsOnDescriptions)
                id2queryResult.compute(id, (k, v) -> v != null ? v : new HashMap<>()).put("description", synonymsDescResult);
        }
        // Only IDs with at least one enabled field appear here.
        for (String id : id2queryResult.keySet()) {
            Map<String, Map<String, Pair<Double, String>>> queryResult4id = id2queryResult.get(id);
            Map<String, Double> scores4id = ids2scores.compute(id, (k, v) -> v != null ? v : new HashMap<>());
            for (String contextField : queryResult4id.keySet()) {
                Map<String, Pair<Double, String>> synonymContextItemScore = queryResult4id.get(contextField);
                // A field result without an entry for this ID adds no feature for that field.
                Pair<Double, String> scoreAndContextItem = synonymContextItemScore.get(id);
                if (scoreAndContextItem != null) {
                    if (contextField.equals("generif") && scoreSynonymsOnGenerifsLucene ||
                        contextField.equals("interaction") && scoreSynonymsOnInteractionsLucene ||
                            contextField.equals("summary") && scoreSynonymsOnSummariesLucene)
                        scores4id.put(contextField + "_SYNONYMS_LUCENE", scoreAndContextItem.getLeft());
                }
                // JaroWinkler score of the best matching context item against the concatenated entity names
                if (scoreAndContextItem != null && scoreAndContextItem.getRight() != null) {
                    double jwscore = jaroWinkler.getScore(scoreAndContextItem.getRight(), id2concatenatedEntities.get(id));
                    scores4id.put(contextField + "_SYNONYMS_JAROWINKLER", jwscore);
                }
            }

        }
    }

    /**
     * Scores each gene set's document context against the context items of its candidate genes.
     * For each enabled field it queries, or reads from the persistent cache, the best context item
     * per ID. It then adds the Lucene score and the Jaro-Winkler similarity between that item and
     * the context string as context scores of the GeneSet. The cache key holds the full set of IDs
     * scored in the gene set, so the same context text with a different candidate set is queried
     * again.
     */
    public void setGeneSetContext2ContextItemsScores(GeneDocument document, Set<String> geneIdsToScore,
                                                     Parameters parameters) throws IOException {

        /*
         * Scores of the gene set context against the context items of the candidate genes
         */
        boolean scoreGscontextOnGenerifsLucene = parameters.getBoolean(Configuration.dot("disambiguation", "score_gscontext_on_generifs_lucene"));
        boolean scoreGscontextOnInteractionsLucene = parameters.getBoolean(Configuration.dot("disambiguation", "score_gscontext_on_interactions_lucene"));
        boolean scoreGscontextOnSummariesLucene = parameters.getBoolean(Configuration.dot("disambiguation", "score_gscontext_on_summaries_lucene"));
        boolean scoreGscontextOnDescriptionsLucene = parameters.getBoolean(Configuration.dot("disambiguation", "score_gscontext_on_descriptions_lucene"));
        boolean scoreGscontextOnGenerifsJaroWinkler = parameters.getBoolean(Configuration.dot("disambiguation", "score_gscontext_on_generifs_jaro_winkler"));
        boolean scoreGscontextOnInteractionsJaroWinkler = parameters.getBoolean(Configuration.dot("disambiguation", "score_gscontext_on_interactions_jaro_winkler"));
        boolean scoreGscontextOnSummariesJaroWinkler = parameters.getBoolean(Configuration.dot("disambiguation", "score_gscontext_on_summaries_jaro_winkler"));
        boolean scoreGscontextOnDescriptionsJaroWinkler = parameters.getBoolean(Configuration.dot("disambiguation", "score_gscontext_on_descriptions_jaro_winkler"));
        boolean scoreGscontextOnGenerifs = scoreGscontextOnGenerifsLucene || scoreGscontextOnGenerifsJaroWinkler;
        boolean scoreGscontextOnInteractions = scoreGscontextOnInteractionsLucene || scoreGscontextOnInteractionsJaroWinkler;
        boolean scoreGsContextOnSummaries = scoreGscontextOnSummariesLucene || scoreGscontextOnSummariesJaroWinkler;
        boolean scoreGsContextOnDescriptions = scoreGscontextOnDescriptionsLucene || scoreGscontextOnDescriptionsJaroWinkler;

        if (scoreGscontextOnGenerifs || scoreGscontextOnInteractions || scoreGsContextOnSummaries || scoreGsContextOnDescriptions) {

            boolean excludeGenesForContextItemScoring = parameters.getBoolean(Configuration.dot("disambiguation", "exclude_genes_for_context_item_scoring"));
            boolean makeTokenWindowDistinct = parameters.getBoolean(Configuration.dot("disambiguation", "make_token_window_distinct"));
            int tokenWindowGenesetsSize = parameters.getInt(Configuration.dot("disambiguation", "token_window_gene_sets_size"));
            for (GeneSet gs : document.getGeneSets()) {
                // Here excludeGenesForContextItemScoring sets the third argument of
                // getDocumentContext, while the synonym-based gene-set scoring always passes true.
                Stream<String> gsContext = ContextUtils.filterStopwords(gs.getDocumentContext(tokenWindowGenesetsSize, Collections.emptySet(), excludeGenesForContextItemScoring, makeTokenWindowDistinct));
                String gsContextString = gsContext.collect(Collectors.joining(" "));
                byte[] contextHash = DigestUtils.sha1(gsContextString.getBytes());

                // Restricting to IDs still being scored keeps IDs pruned by the intersection
                // filter out of the queries and the cache key.
                Set<String> idsInGs = gs.getCandidateGeneIds().collect(Collectors.toSet());
                Set<String> geneIdsToScoreInGs = geneIdsToScore.stream().filter(idsInGs::contains).collect(Collectors.toSet());
                ContextScoreCacheKey generifKey = new ContextScoreCacheKey(geneIdsToScoreInGs, contextHash, "generif", scoreGscontextOnGenerifsJaroWinkler);
                ContextScoreCacheKey intKey = new ContextScoreCacheKey(geneIdsToScoreInGs, contextHash, "interaction", scoreGscontextOnInteractionsJaroWinkler);
                ContextScoreCacheKey summaryKey = new ContextScoreCacheKey(geneIdsToScoreInGs, contextHash, "summary", scoreGscontextOnSummariesJaroWinkler);
                ContextScoreCacheKey descKey = new ContextScoreCacheKey(new HashSet<>(geneIdsToScoreInGs), contextHash, "description", scoreGscontextOnDescriptionsJaroWinkler);

                Map<String, Pair<Double, String>> doctextGenerifResult = scoreGscontextOnGenerifs ? persistentCache.get(generifKey) : null;
                Map<String, Pair<Double, String>> doctextInteractionResult = scoreGscontextOnInteractions ? persistentCache.get(intKey) : null;
                Map<String, Pair<Double, String>> doctextSummaryResult = scoreGsContextOnSummaries ? persistentCache.get(summaryKey) : null;
                Map<String, Pair<Double, String>> doctextDescResult = scoreGsContextOnDescriptions ? persistentCache.get(descKey) : null;
                if (scoreGscontextOnGenerifs && doctextGenerifResult == null) {
                    BooleanQuery generifQ = ContextUtils.makeContextQuery(gsContextString, "generif");
                    doctextGenerifResult = contextItemsIndex.getContextItemScores(geneIdsToScoreInGs, generifQ, "generif", scoreGscontextOnGenerifsJaroWinkler);
                    persistentCache.put(generifKey, doctextGenerifResult);
                }
                if (scoreGscontextOnInteractions && doctextInteractionResult == null) {
                    BooleanQuery intQ = ContextUtils.makeContextQuery(gsContextString, "interaction");
                    doctextInteractionResult = contextItemsIndex.getContextItemScores(geneIdsToScoreInGs, intQ, "interaction", scoreGscontextOnInteractionsJaroWinkler);
                    persistentCache.put(intKey, doctextInteractionResult);
                }
                if (scoreGsContextOnSummaries && doctextSummaryResult == null) {
                    BooleanQuery sumQ = ContextUtils.makeContextQuery(gsContextString, "summary");
                    doctextSummaryResult = contextItemsIndex.getContextItemScores(geneIdsToScoreInGs, sumQ, "summary", scoreGscontextOnSummariesJaroWinkler);
                    persistentCache.put(summaryKey, doctextSummaryResult);
                }
                if (scoreGsContextOnDescriptions && doctextDescResult == null) {
                    BooleanQuery descriptionQ = ContextUtils.makeContextQuery(gsContextString, "description");
                    doctextDescResult = contextItemsIndex.getContextItemScores(geneIdsToScoreInGs, descriptionQ, "description", scoreGscontextOnDescriptionsJaroWinkler);
                    persistentCache.put(descKey, doctextDescResult);
                }
                // Every result map needs an entry for each scored ID, since get(id) is
                // dereferenced directly; Jaro-Winkler features are added only when a matching
                // context item text exists.
                for (String id : geneIdsToScoreInGs) {

                    if (scoreGscontextOnGenerifsLucene)
                        gs.addContextScore(id, "generif_GSTEXT_LUCENE", doctextGenerifResult.get(id).getLeft());
                    if (scoreGscontextOnInteractionsLucene)
                        gs.addContextScore(id, "interaction_GSTEXT_LUCENE", doctextInteractionResult.get(id).getLeft());
                    if (scoreGscontextOnSummariesLucene)
                        gs.addContextScore(id, "summary_GSTEXT_LUCENE", doctextSummaryResult.get(id).getLeft());
                    if (scoreGscontextOnDescriptionsLucene)
                        gs.addContextScore(id, "description_GSTEXT_LUCENE", doctextDescResult.get(id).getLeft());

                    if (scoreGscontextOnGenerifsJaroWinkler && doctextGenerifResult.get(id).getRight() != null) {
                        gs.addContextScore(id, "generif_GSTEXT_JAROWINKLER", jaroWinkler.getScore(doctextGenerifResult.get(id).getRight(), gsContextString));
                    }
                    if (scoreGscontextOnInteractionsJaroWinkler && doctextInteractionResult.get(id).getRight() != null) {
                        gs.addContextScore(id, "interaction_GSTEXT_JAROWINKLER", jaroWinkler.getScore(doctextInteractionResult.get(id).getRight(), gsContextString));
                    }
                    if (scoreGscontextOnSummariesJaroWinkler && doctextSummaryResult.get(id).getRight() != null) {
                        gs.addContextScore(id, "summary_GSTEXT_JAROWINKLER", jaroWinkler.getScore(doctextSummaryResult.get(id).getRight(), gsContextString));
                    }
                    if (scoreGscontextOnDescriptionsJaroWinkler && doctextDescResult.get(id).getRight() != null) {
                        gs.addContextScore(id, "description_GSTEXT_JAROWINKLER", jaroWinkler.getScore(doctextDescResult.get(id).getRight(), gsContextString));
                    }

                }
            }
        }
    }


    /**
     * Maps taxonomy ID to candidate ID to the GeneNames of the mentions that list this candidate
     * among their first top-n candidates for that taxonomy, over all mentions, rejected ones
     * included. Example: mentions "p53" and "tp53" that both list X in their top n for taxonomy T
     * give T → X → both names. Duplicate names collapse by GeneName equality.
     */
    private Map<String, Map<String, Collection<GeneName>>> findTaggedSynonymsForIds(GeneDocument document,
                                                                                    Parameters parameters) {

        final int numCandidatesToDisambiguate = parameters.getInt(Configuration.dot("disambiguation", "top_n_candidates_for_reranking"));
        Map<String, Map<String, Collection<GeneName>>> tax2id2TaggedSynonyms = new HashMap<>();
        for (GeneMention gm : document.getGenesIterable()) {
            for (String tax : gm.getMentionMappingResult().tax2originalCandidates.keySet()) {
                List<SynHit> candidates4tax = gm.getMentionMappingResult().tax2originalCandidates.get(tax);
                if (!candidates4tax.isEmpty()) {
                    for (int i = 0; i < candidates4tax.size() && i < numCandidatesToDisambiguate; i++) {
                        SynHit candidate = candidates4tax.get(i);

                        // compute serves as get-or-create, so the first candidate of a taxonomy
                        // creates its inner map.
                        Map<String, Collection<GeneName>> taggedSynonyms4Tax = tax2id2TaggedSynonyms.compute(tax, (k, v) -> v == null ? new HashMap<>() : v);
                        Collection<GeneName> synonymsForId = taggedSynonyms4Tax.compute(candidate.getId(), (k, v) -> v == null ? new HashSet<>() : v);
                        synonymsForId.add(gm.getGeneName());
                    }
                }
            }
        }
        return tax2id2TaggedSynonyms;
    }

    /**
     * For each ID and synonym field, sums the Jaro-Winkler similarity of every synonym in that
     * field with every tagged mention name. With normalization on, the sum is divided by the
     * number of synonyms, not by the number of pairs. Example: 2 synonyms and 3 names give 6
     * values, summed and divided by 2. IDs without tagged names score 0. The feature is named
     * mention_EXACT_<field>_JAROWINKLER or mention_APPRX_<field>_JAROWINKLER.
     */
    public void addEntity2SynonymsJaroWinklerScores(Map<String, Collection<GeneName>> ids2entities,
                                                    Map<String, Multimap<String, String>> id2synonyms,
                                                    boolean exactMatches,
                                                    Map<String, Map<String, Double>> ids2scores,
                                                    Parameters parameters) {
        boolean normalizeJaroWinklerScores = parameters.getBoolean(Configuration.dot("disambiguation", "normalize_jaro_winkler_synonym_scores"));
        for (String id : id2synonyms.keySet()) {
            Collection<GeneName> taggedSynonyms = ids2entities.get(id);
            Multimap<String, String> field2names = id2synonyms.get(id);
            for (String field : field2names.keySet()) {
                double score = 0d;
                int synonymCount = 0;
                Collection<String> names = field2names.get(field);
                for (String idSynonym : names) {
                    synonymCount++;
                    if (taggedSynonyms != null)
                        for (GeneName taggedSynonym : taggedSynonyms) {
                            score += jaroWinkler.getScore(idSynonym, taggedSynonym.getNormalizedText());
                        }
                }
                // The sum is narrowed to float precision before normalization.
                double score4id = (float) score;
                if (normalizeJaroWinklerScores)
                    score4id /= synonymCount;
                Map<String, Double> scores4id = ids2scores.compute(id, (k, v) -> v != null ? v : new HashMap<>());
                if (exactMatches)
                    scores4id.put("mention_EXACT_" + field + "_JAROWINKLER", score4id);
                else
                    scores4id.put("mention_APPRX_" + field + "_JAROWINKLER", score4id);
            }
        }
    }

    /**
     * <p>Searches for synonyms that share tokens with the document mention surface form using exact or approximate
     * matching. Adds the respective scores to <tt>ids2scores</tt>.</p>
     *
     * @param ids2entities An ID to entity names mapping according to the buildup of this class.
     * @param queryType    Either 'exact' or 'apprx'.
     * @param ids2scores   ID-to-mention surface form score maping. This method may add multiple entries to the mapping of whatever ID is
     *                     retrieved as synonym.
     * @return The synonyms of the ID that are used for this query type.
     */
    public Map<String, Multimap<String, String>> addEntity2SynonymsLuceneScores(Map<String, Collection<GeneName>> ids2entities,
                                                                                String queryType,
                                                                                Map<String, Map<String, Double>> ids2scores,
                                                                                Parameters parameters) {

        // Lucene scores are kept as features only when requested for this query type; otherwise
        // the queries run just to collect synonym names for Jaro-Winkler scoring.
        boolean recordLuceneScores = parameters.getBoolean(Configuration.dot("disambiguation", "use_lucene_exact_scores")) && queryType.equals("exact")
                || parameters.getBoolean(Configuration.dot("disambiguation", "use_lucene_approx_scores")) && queryType.equals("apprx");

        boolean useSynonymSet = parameters.getBoolean(Configuration.dot("disambiguation", "use_lucene_synonym_set"));
        boolean useJaroWinklerExactScores = parameters.getBoolean(Configuration.dot("disambiguation", "use_jaro_winkler_exact_scores"));
        boolean useJaroWinklerApproxScores = parameters.getBoolean(Configuration.dot("disambiguation", "use_jaro_winkler_approx_scores"));

        // collect all synonyms of all occurring identifiers
        Map<String, Multimap<String, String>> id2synonyms = new HashMap<>();
        Stream<GeneName> allEntities = ids2entities.values().stream().flatMap(Collection::stream);

        // Lucene exact/approx query
        Map<String, Map<String, Double>> synonymScores = new HashMap<>();
        // compute the scores for each of the individual fields
        for (int i = 0; i < GeneRecordSynonymsQueryGenerator.ALL_FIELDS.length; i++) {
            String field = GeneRecordSynonymsQueryGenerator.ALL_FIELDS[i];
            // Stays null when neither Jaro-Winkler option is on, since the field names are then
            // not needed.
            Function<GeneRecordHit, String[]> nameFunc = null;
            // the names of the individual fields are only needed for the JaroWinkler scores
            if (useJaroWinklerExactScores || useJaroWinklerApproxScores)
                nameFunc = GeneRecordSynonymsQueryGenerator.ALL_FIELD_FUNCTIONS.get(i);
            // The generator gets only the current field with a SHOULD clause; exact versus
            // approximate matching follows queryType.
            Pair<Map<String, Double>, Map<String, Set<String>>> scoresAndNames = candidateRetrieval.scoreSynonymsRecordIndex(queryType, ids2entities, nameFunc, new GeneRecordSynonymsQueryGenerator(queryType.equals("exact"), new String[]{field}, BooleanClause.Occur.SHOULD));
            Map<String, Double> scores = scoresAndNames.getLeft();
            if (recordLuceneScores) {
                for (String id : scores.keySet()) {
                    // Example: field F with query type exact gives the feature mention_F_exact.
                    String featureName = "mention_" + field + "_" + queryType;
                    synonymScores.compute(id, (k,v) -> v != null ? v : new HashMap<>()).put(featureName, scores.get(id));
                }
            }
            // Names are merged per field into one multimap per ID; HashMultimap drops repeated
            // synonym strings within a field.
            Map<String, Set<String>> names = scoresAndNames.getRight();
            for (String id : names.keySet())
                id2synonyms.compute(id, (k,v) -> v != null ? v : HashMultimap.create()).putAll(field, names.get(id));
        }

        for (String id : synonymScores.keySet()) {
            Map<String, Double> scoreTypes = synonymScores.get(id);
            for (String scoreType : scoreTypes.keySet()) {
                Double score = scoreTypes.get(scoreType);
                // Only positive scores become features. A zero score leaves the feature absent,
                // which single-feature ranking reads as 0 and linear combination skips.
                if (score > 0d)
                    ids2scores.compute(id, (k,v) -> v != null ? v : new HashMap<>()).put(scoreType, score);
            }
        }
        return id2synonyms;
    }

    /**
     * Reads <prefix>.threshold_exact_matches; getApproxMatchThreshold below reads
     * <prefix>.threshold_approx_matches the same way.
     */
    private double getExactMatchThreshold(String prefix, Parameters parameters) {
        return parameters.getDouble(Configuration.dot(prefix, "threshold_exact_matches"));
    }

    private double getApproxMatchThreshold(String prefix, Parameters parameters) {
        return parameters.getDouble(Configuration.dot(prefix, "threshold_approx_matches"));
    }

    /**
     * Null when no semantic_index file was configured.
     */
    @Override
    public SemanticIndex getSemanticIndex() {
        return semanticContextIndex;
    }

    /**
     * Drops both models, so the next doContextRanking with a non-linear algorithm trains again,
     * and stops a running transformer process. If stopping fails, the error is logged and rethrown
     * unchecked, and transformerConnection stays set.
     */
    @Override
    public void clear() {
        classifier = null;
        ranker = null;
        if (transformerConnection != null && transformerConnection.isRunning()) {
            try {
                transformerConnection.stop();
            } catch (InterruptedException | IOException e) {
                log.error("Could not stop the pipe to the disambiguation transformer process.");
                throw new GeneMapperRuntimeException(e);
            }
            transformerConnection = null;
        }
    }

    public int getMaxAgglomerationCandidates() {
        return maxAgglomerationCandidates;
    }

    public void setMaxAgglomerationCandidates(int maxCandidates) {
        this.maxAgglomerationCandidates = maxCandidates;
    }

    /**
     * Closes the injected CandidateRetrieval, which the Lucene synonym scoring and the gene-set
     * synonym scoring query, so it belongs after the last document has been ranked.
     */
    public void shutdown() {
        this.candidateRetrieval.close();
    }

    public ContextItemsIndex getContextItemsIndex() {
        return contextItemsIndex;
    }

    /**
     * Always returns null; this ranker takes its settings from the Parameters passed into each
     * call.
     */
    public Parameters getParameters() {
        return null;
    }
}
