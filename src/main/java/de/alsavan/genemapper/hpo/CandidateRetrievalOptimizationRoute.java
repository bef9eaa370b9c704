/*
 * Tunes and scores the lexical candidate ranking of the gene mapping core for one hyper-parameter
 * evaluation run over two registered corpora. calculateScore first trains a ranking model on the
 * training documents when a configured algorithm needs machine learning. It then maps the
 * evaluation documents and scores the top candidates with several metrics, returning the chosen
 * one negated as a string. On the TRAIN split the model is saved, reloaded to check that scores
 * agree, retrained on train plus dev data and saved again. Gold and predicted entries are kept per
 * run key in two maps so that complete-data metrics can be logged.
 */
package de.alsavan.genemapper.hpo;

import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.LabelAlphabet;

import com.google.common.collect.Sets;
import com.google.inject.Guice;
import com.google.inject.Injector;

import de.alsavan.evaluation.entities.EntityEvaluationResult;
import de.alsavan.evaluation.entities.EntityEvaluationResults;
import de.alsavan.evaluation.entities.EntityEvaluator;
import de.alsavan.evaluation.entities.EvaluationData;
import de.alsavan.evaluation.entities.EvaluationDataEntry;
import de.alsavan.gene.candidateretrieval.CandidateRetrieval;
import de.alsavan.gene.candidateretrieval.LuceneCandidateRetrieval;
import de.alsavan.gene.candidateretrieval.scoring.MaxEntScorerFeaturePipe;
import de.alsavan.geneexpbase.GeneIdCorrectness;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.DocumentMappingResult;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.MentionMappingResult;
import de.alsavan.geneexpbase.hpo.HpoCorpusRegistry;
import de.alsavan.geneexpbase.hpo.HpoInstance;
import de.alsavan.geneexpbase.hpo.HpoRoute;
import de.alsavan.geneexpbase.hpo.InspectionFilePrinter;
import de.alsavan.geneexpbase.hpo.SplitType;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;
import de.alsavan.geneexpbase.scoring.Scorer;
import de.alsavan.genemapper.Configuration;
import de.alsavan.genemapper.GeneMapper;
import de.alsavan.genemapper.evaluation.GeneIdCorrectnessRenderer;
import de.alsavan.genemapper.evaluation.tools.Stats;
import de.alsavan.genemapper.ioc.GeneMappingModule;
import de.alsavan.genemapper.mappingcores.DypsisCandidateRanker;
import de.alsavan.genemapper.mappingcores.DypsisMappingCore;
import de.alsavan.genemapper.utils.GeneMapperException;
import de.alsavan.genemapper.utils.GeneMapperRuntimeException;
import de.alsavan.genemapper.utils.NDCG;
import de.alsavan.java.utilities.Color;
import de.alsavan.java.utilities.FileUtilities;
import de.alsavan.java.utilities.ProgressBar;
import de.alsavan.speciesassignment.evaluation.SpeciesAssignmentCorrectnessRenderer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static de.alsavan.genemapper.Configuration.dot;

/**
 * Performs a hyper parameter optimization run on the lexical candidate ranking modules of the mapping core.
 */
public class CandidateRetrievalOptimizationRoute extends HpoRoute {
    /**
     * Endpoint name this route reports through getRouteEndpoint.
     */
    public static final String GET_MENTION_SEARCH_SCORE = "get_mention_score_search";
    private static final Logger log = LoggerFactory.getLogger(CandidateRetrievalOptimizationRoute.class);
    private static final boolean PRINT_INSPECTION_FILES = true;
    /**
     * Document ids to restrict training and evaluation to; because the set is empty, the filter
     * checks in both loops pass every document through.
     */
    private static final Set<String> documentsFilter = Set.of();
    /**
     * When true, the inspection file is printed for the overall result rather than the
     * "exactmatch" one, and complete-data metrics are logged once the key's list holds
     * getNumSplits() evaluations.
     */
    private static final boolean PRINT_FULL_EVAL_METRICS = true;
    /**
     * When true, gold entries are built only from gold mentions whose taxonomy id equals "9606";
     * predicted entries are not filtered.
     */
    public static final boolean EVAL_ON_HUMAN_ONLY = false;
    private final EntityEvaluator entityEvaluator;
    /**
     * Maps a run key (instance plus HPO-given parameters) to one gold/predicted pair of ID entries
     * per evaluateParameters call with that key.
     */
    private final Map<String, List<Pair<EvaluationData, EvaluationData>>> fullEvalData;
    /**
     * Same keys as fullEvalData, but each pair holds the rejection entries (mentions without gold
     * mentions versus rejected mentions).
     */
    private final Map<String, List<Pair<EvaluationData, EvaluationData>>> fullRejectionEvalData;
    private final InspectionFilePrinter inspectionFilePrinter;

    /**
     * Builds the evaluator and the inspection printer; the renderer lambdas read the inherited
     * injector only when they run, not here.
     */
    public CandidateRetrievalOptimizationRoute(Configuration configuration) {
        super(log, configuration);
        Properties properties = new Properties();
        // The evaluator is set to compare entries by character overlap with an overlap size of 1,
        // so a predicted span and a gold span are compared by shared characters rather than exact
        // offsets.
        properties.setProperty("comparison-type", EvaluationDataEntry.ComparisonType.OVERLAP.name());
        properties.setProperty("overlap-type", EvaluationDataEntry.OverlapType.CHARS.name());
        properties.setProperty("overlap-size", "1");
        entityEvaluator = new EntityEvaluator(properties);
        fullEvalData = new HashMap<>();
        fullRejectionEvalData = new HashMap<>();
        // idType selects which ids the inspection printer compares: gene ids, taxonomy ids, or, in
        // the last branch, a rejected/not-rejected label.
        String idType = "gene";
        Function<GeneMention, String> correctIdRenderer, wrongIdRenderer, fpRenderer;
        Function<GeneMention, Stream<String>> geneMentionGoldIdFunction, predictedIdFunction;
        Function<GeneDocument, Stream<String>> documentGoldIdFunction;
        if (idType.equals("gene")) {
            correctIdRenderer = GeneIdCorrectnessRenderer::renderCorrectIdGeneMention;
            wrongIdRenderer = gm -> GeneIdCorrectnessRenderer.renderWrongIdGeneMention(gm, injector.getInstance(CandidateRetrieval.class), LuceneCandidateRetrieval.GENE_RECORDS_CNF);
            fpRenderer = GeneIdCorrectnessRenderer::renderNoCorrectCandidateIdGeneMention;
            geneMentionGoldIdFunction = gm -> gm.getIds().stream();
            documentGoldIdFunction = d -> d.getGoldIds().stream();
            predictedIdFunction = gm -> {
                // Each getMappedIds() call here is consumed by count() or anyMatch(), so every
                // call must produce a new stream; the check rejects a mention with no mapped ids
                // or with a null id before its ids are rendered.
                if (gm.getMappedIds() == null || gm.getMappedIds().count() == 0 || gm.getMappedIds().anyMatch(Objects::isNull))
                    throw new IllegalArgumentException(gm.getMappedIds().collect(Collectors.toList()).toString());
                return gm.getMappedIds();
            };
        } else if (idType.equals("taxonomy")) {
            correctIdRenderer = SpeciesAssignmentCorrectnessRenderer::renderCorrectTaxonomyGeneMention;
            wrongIdRenderer = gm -> SpeciesAssignmentCorrectnessRenderer.renderWrongTaxonomyGeneMention(gm, injector.getInstance(CandidateRetrieval.class), LuceneCandidateRetrieval.GENE_RECORDS_CNF);
            fpRenderer = SpeciesAssignmentCorrectnessRenderer::renderNoCorrectCandidateTaxonomyGeneMention;
            geneMentionGoldIdFunction = gm -> gm.getTaxonomyIds().stream();
            documentGoldIdFunction = d -> d.getGoldTaxonomyIds().stream();
            predictedIdFunction = gm -> {
                if (gm.getTaxonomyIds() == null || gm.getTaxonomyIds().isEmpty() || gm.getTaxonomyIds().stream().anyMatch(Objects::isNull))
                    throw new IllegalArgumentException(gm.getTaxonomyIds().toString());
                return gm.getTaxonomyIds().stream();
            };
        } else {
            // rejection
            correctIdRenderer = GeneIdCorrectnessRenderer::renderCorrectRejection;
            wrongIdRenderer = GeneIdCorrectnessRenderer::renderMissedRejection;
            fpRenderer = GeneIdCorrectnessRenderer::renderIncorrectRejection;
            // Rejection labels: a mention with gold mentions is labeled "0" and one without is
            // labeled "1", while the prediction is always "0", so a match means the mention should
            // not have been rejected.
            geneMentionGoldIdFunction = gm -> Stream.of(gm.hasGoldMentions() ? "0" : "1");
            documentGoldIdFunction = null;
            predictedIdFunction = gm -> Stream.of("0");
        }
        // Each mention's correctness level is computed from its ids of type idType, using the
        // candidate retrieval with the gene-record configuration, a JaroWinklerScorer and the
        // value 0.9.
        Function<GeneMention, GeneDocument.MentionCorrectness> correctnessFunction =
                gm -> GeneIdCorrectness.getIdCorrectnessLevel(gm, idType, injector.getInstance(CandidateRetrieval.class), LuceneCandidateRetrieval.GENE_RECORDS_CNF, new JaroWinklerScorer(), 0.9);
        inspectionFilePrinter = new InspectionFilePrinter(correctnessFunction, correctIdRenderer, wrongIdRenderer, fpRenderer, geneMentionGoldIdFunction, documentGoldIdFunction, predictedIdFunction);
    }

    @Override
    protected Injector createGuiceInjector(de.alsavan.geneexpbase.configuration.Configuration configuration) {
        return Guice.createInjector(new GeneMappingModule(configuration));
    }

    @Override
    public String getRouteEndpoint() {
        return GET_MENTION_SEARCH_SCORE;
    }

    /**
     * Split count checked in evaluateParameters: complete-data metrics are logged when the run
     * key's list reaches this size, which with 1 is after its first evaluation.
     */
    @Override
    public int getNumSplits() {
        return 1;
    }

    @Override
    public int getDevSamplingFrequency() {
        return 0;
    }

    @Override
    protected List<HpoInstance> getActiveCorpora() {
        // The two corpora that provide the instances this route is run on.
        return List.of(HpoCorpusRegistry.gnpBc2Train(), HpoCorpusRegistry.gnpNlmiat());
    }

    @Override
    protected String getTaskName() {
        return "lexrank";
    }

    @Override
    protected Metric getDefaultMetric() {
        return Metric.F;
    }

    /**
     * Runs one configuration: trains if needed, evaluates with returnMetric, and on the TRAIN
     * split also saves, reloads and retrains on train plus dev. Any exception is logged and
     * rethrown wrapped in GeneMapperRuntimeException.
     */
    @Override
    public String calculateScore(HpoInstance si, Parameters parameterMap, int seed, int cutoffTime, int resourceBudget, int maxResourceBudget, Metric returnMetric, int runId) {
        GeneMapper geneMapper = injector.getInstance(GeneMapper.class);
        try {
            // The first training uses the run's resourceBudget, so lower budgets train on fewer
            // documents.
            trainCandidateRankingModel(si, parameterMap, seed, false, resourceBudget, maxResourceBudget, geneMapper);

            // When either the exact or the approximate algorithm is not "lucene", evaluation uses
            // maxResourceBudget, so trained models are scored on the full evaluation set;
            // otherwise the run's budget limits the evaluation documents as well.
            boolean performMlTraining = !parameterMap.get(dot("candidate_retrieval", "ml", "exactmatch", "algorithm")).equals("lucene") || !parameterMap.get(dot("candidate_retrieval", "ml", "approxmatch", "algorithm")).equals("lucene");
            double result = evaluate(si, parameterMap, geneMapper, returnMetric, performMlTraining ? maxResourceBudget : resourceBudget, maxResourceBudget);
            if (si.getSplitType() == SplitType.TRAIN) {
                String algorithm = parameterMap.getString(dot("candidate_retrieval", "ml", "approxmatch", "algorithm"));
                DecimalFormat df = new DecimalFormat("0.####");
                // Model file name built from algorithm, run id and score rounded to at most four
                // decimals, e.g. algorithm "lucene", runId 3 and result 0.81234567 give
                // "lexrank-model-lucene-3-0.8123".
                String modelBaseName = "lexrank-model-" + algorithm + "-" + runId + "-" + df.format(result);
                saveAndReevaluate(si, result, modelBaseName, false, geneMapper, returnMetric, parameterMap);

                log.info("Now re-training a model with train+dev data.");
                // Removes the trained classifier, alphabets and score bounds from the parameters
                // and clears the mapper's model, so the retraining starts from fresh alphabets.
                clearModelFromParameters(geneMapper, parameterMap);
                // Integer.MAX_VALUE for both budgets, with trainWithDev set, requests all training
                // plus dev documents for the final model.
                trainCandidateRankingModel(si, parameterMap, seed, true, Integer.MAX_VALUE, Integer.MAX_VALUE, geneMapper);
                // Scores the retrained model on the same train-plus-dev document set that
                // saveAndReevaluate reloads for its comparison when trainWithDev is true.
                double ndcgWithDev = evaluateParameters(si, parameterMap, geneMapper, getTrainingData(si, true, true), returnMetric);
                modelBaseName = "lexrank-final-model-withdev-" + algorithm + "-" + runId + "-" + df.format(ndcgWithDev);
                saveAndReevaluate(si, ndcgWithDev, modelBaseName, true, geneMapper, returnMetric, parameterMap);
            }
            printScorerTimes();
            // The metric is negated, so a better (higher) metric gives a lower returned value.
            return String.valueOf(result * -1);
        } catch (Exception e) {
            log.error("Exception in score calculation", e);
            throw new GeneMapperRuntimeException(e);
        } finally {
            // Runs on success and on failure, so the next calculateScore on the mapper from the
            // injector does not start with this run's ranking model.
            geneMapper.clearLexicalRankingModel();
        }
    }

    /**
     * Logs accumulated timing and cache counters; the timing values are divided by 10^9 to print
     * seconds.
     */
    private void printScorerTimes() {
        if (Scorer.SCORING_TIME != null) {
            log.info("Feature creation times:");
            for (String scorerName : Scorer.SCORING_TIME.keySet()) {
                log.info("Scorer {} took {}s", scorerName, Scorer.SCORING_TIME.get(scorerName) / Math.pow(10, 9));
            }
            log.info("Token features took: {}s", MaxEntScorerFeaturePipe.featureCreationTime / Math.pow(10, 9));
            log.info("Lucene candidate retrieval took: {}s", LuceneCandidateRetrieval.getTotalLuceneQueryTime().get() / Math.pow(10, 9));
            log.info("Lucene field loading took: {}s", LuceneCandidateRetrieval.getTotalGeneRecordFieldLoadingTime().get() / Math.pow(10, 9));
            log.info("Lucene candidate cache hits: {}", LuceneCandidateRetrieval.getCacheHits().get());
            log.info("Lucene candidate cache misses: {}", LuceneCandidateRetrieval.getCacheMisses().get());
            // Only the cache hit and miss counters are reset after printing; the timing totals
            // keep accumulating across calls.
            LuceneCandidateRetrieval.getCacheHits().set(0);
            LuceneCandidateRetrieval.getCacheMisses().set(0);
        }
    }

    /**
     * Removes every model-related entry stored under the "candidate_retrieval" prefix, including
     * score bounds, then clears the model held by the mapper.
     */
    private void clearModelFromParameters(GeneMapper geneMapper, Parameters parameterMap) {
        parameterMap.remove(Configuration.dot("candidate_retrieval", "classifier"));
        parameterMap.remove(dot("candidate_retrieval", "ranker"));
        parameterMap.remove(dot("candidate_retrieval", "data_alphabet"));
        parameterMap.remove(dot("candidate_retrieval", "target_alphabet"));
        parameterMap.remove(dot("candidate_retrieval", "min_result_score"));
        parameterMap.remove(dot("candidate_retrieval", "max_result_score"));
        parameterMap.remove(dot("candidate_retrieval", "min_family_match_score"));
        parameterMap.remove(dot("candidate_retrieval", "max_family_match_score"));
        geneMapper.clearLexicalRankingModel();
    }

    private void saveAndReevaluate(HpoInstance si, double originalResult, String modelBaseName, boolean trainWithDev, GeneMapper geneMapper, Metric returnMetric, Parameters parameterMap) {
        // Saves the candidate setter of the mapping core to "<modelBaseName>.mod" relative to the
        // working directory, together with the parameters.
        File modelPath = new File(modelBaseName + ".mod");
        ((DypsisMappingCore) geneMapper.getMappingCore()).saveCandidateSetter(modelPath, parameterMap);
        log.info("Loading saved model again and evaluating it for score comparison.");
        // The reload check uses the train-plus-dev documents for the retrained model and the
        // instance's documents otherwise.
        List<GeneDocument> documents = trainWithDev ? getTrainingData(si, true, true) : getDocuments4Instance(si);
        evalWithSavedModel(si, modelPath, geneMapper, parameterMap, documents, originalResult, returnMetric);
    }

    /**
     * Loads the model that was just saved into the mapping core and scores it again; a difference
     * is only logged, while load failures are rethrown as GeneMapperRuntimeException.
     */
    private void evalWithSavedModel(HpoInstance si, File modelPath, GeneMapper geneMapper, Parameters parameterMap, List<GeneDocument> documentsForEvaluation, double originalNdcg, Metric returnMetric) {
        try {
            ((DypsisMappingCore) geneMapper.getMappingCore()).loadCandidateSetter(modelPath);
            double newNdcg = evaluateParameters(si, parameterMap, geneMapper, documentsForEvaluation, returnMetric);
            log.info("Obtained nDCG for saved and re-loaded model of {}", newNdcg);
            // Scores that differ by more than 1e-6, e.g. 0.8123 before saving and 0.8119 after
            // loading, produce the warning.
            if (Math.abs(originalNdcg - newNdcg) > 1e-6) {
                log.warn("The loaded model exhibits different performance than the before saving. Original nDCG: {}, nDCG after model loading from {}: {}", originalNdcg, modelPath, newNdcg);
            }
        } catch (GeneMapperException | IOException | ClassNotFoundException e) {
            log.error("Could not reload the saved model and do candidate ranking with it.");
            throw new GeneMapperRuntimeException(e);
        }
    }

    /**
     * Picks the evaluation documents allowed by the budget and scores them with
     * evaluateParameters.
     */
    private double evaluate(HpoInstance si, Parameters parameterMap, GeneMapper geneMapper, Metric returnMetric, int resourceBudget, int maxResourceBudget) throws GeneMapperException {
        List<GeneDocument> testPartition = getDocuments4Budget4Instance(si, resourceBudget, maxResourceBudget);
        log.info("Evaluating instance {}", si);
        double result = evaluateParameters(si, parameterMap, geneMapper, testPartition, returnMetric);
        log.info("Got {} {} for instance {}.", returnMetric, result, si);
        return result;
    }

    /**
     * Runs the evaluation of <code>parameterMap</code> for the <code>GeneDocuments</code> <code>testPartition</code> of
     * the HPO instance <code>si</code>.
     */
    private double evaluateParameters(HpoInstance si, Parameters parameterMap, GeneMapper geneMapper, List<GeneDocument> testPartition, Metric returnMetric) throws GeneMapperException {
        // The per-list nDCG values go into the builder for the NDCG metric; sumNdcg and numLists
        // give the separately logged avgNdcg.
        DoubleStream.Builder ndcgValueStreamBuilder = DoubleStream.builder();
        double sumNdcg = 0;
        Stats stats = new Stats();

        int numGold = 0;
        int numcandidates = 0;
        int numLists = 0;
        int numPred = 0;
        int numPredExact = 0, numPredApprox = 0;
        int numPredGmWithGoldIdExact = 0, numPredGmWithGoldIdAt10Exact = 0, numPredGmWithGoldMentionExact = 0, numPredGmWithGoldMentionWrongAt1Exact = 0;
        int numCorrectAt1Exact = 0;
        int numPredGmWithGoldIdApprox = 0, numPredGmWithGoldIdAt10Approx = 0, numPredGmWithGoldMentionApprox = 0;
        int numCorrectAt1Approx = 0;
        List<GeneMention> rejected = new ArrayList<>();
        EvaluationData goldData = new EvaluationData();
        EvaluationData predData = new EvaluationData();

        EvaluationData goldData2 = new EvaluationData();
        EvaluationData predData2 = new EvaluationData();
        EvaluationData goldFamilyData = new EvaluationData();
        EvaluationData predFamilyData = new EvaluationData();
        EvaluationData goldNerData = new EvaluationData();
        EvaluationData predNerData = new EvaluationData();
        // Selects the lexically reranked candidates per taxonomy from a mapping result; every
        // count and entry below reads candidates through this function.
        Function<MentionMappingResult, Map<String, List<SynHit>>> getResultCandidates = mappingResult -> mappingResult.tax2lexicallyRerankedCandidates;
        // The mapped copies are kept so the inspection file can show the mapping results for each
        // document.
        List<GeneDocument> copies = new ArrayList<>(testPartition.size());
        log.debug("Evaluating on {} test documents", testPartition.size());
        ProgressBar progressBar = new ProgressBar(testPartition.size(), 0L, 80, true);
        for (GeneDocument testDoc : testPartition) {
            if (!documentsFilter.isEmpty() &&!documentsFilter.contains(testDoc.getId()))
                continue;
            GeneDocument copy = new GeneDocument(testDoc);
            copies.add(copy);
            // Mapping the copy fills each mention's mapping result, which later steps read through
            // getMentionMappingResult().
            DocumentMappingResult result = geneMapper.map(copy, parameterMap, stats);

            // Overwrites the final ranked candidates with the lexically reranked ones, so the
            // top-1 predictions built below reflect only the lexical ranking.
            result.mentionResults.forEach(r -> r.tax2finalRankedCandidates = getResultCandidates.apply(r));

            for (MentionMappingResult mmr : result.mentionResults) {
                ++numPred;
                Map<String, List<SynHit>> rankedCandidates = getResultCandidates.apply(mmr);
                for (String tax : rankedCandidates.keySet()) {
                    ++numLists;
                    numcandidates += rankedCandidates.get(tax).size();
                    // One nDCG per taxonomy candidate list, with 10 passed to NDCG.ndcg; a mention
                    // with lists for two taxonomies adds two values.
                    double ndcg = NDCG.ndcg(rankedCandidates.get(tax), 10);
                    assert !Double.isNaN(ndcg);
                    ndcgValueStreamBuilder.accept(ndcg);
                    sumNdcg += ndcg;
                }
            }

            // With gold offsets, each gold mention gives one entry per gold id, so a mention with
            // ids A and B yields two entries; without offsets, document-level gold ids get entries
            // with offsets -1 and empty text.
            if (copy.isGoldHasOffsets()) {
                copy.getGoldGenes().values().stream().flatMap(Set::stream).filter(gm -> !EVAL_ON_HUMAN_ONLY || Objects.equals(gm.getTaxonomyId(), "9606")).flatMap(
                        gm -> gm.getIds().stream().map(id -> {
                            EvaluationDataEntry goldEntry = new EvaluationDataEntry(gm.getDocId(), id, gm.getBegin(), gm.getEnd(), gm.getText(),
                                    gm.getTagger().name(), "Gene");
                            goldEntry.setReferenceObject(gm);
                            return goldEntry;
                        })).forEach(goldData::add);
            } else {
                copy.getGoldIds().stream().map(id -> new EvaluationDataEntry(copy.getId(), id, -1, -1, "", "Gold", "Gene")).forEach(goldData::add);
            }

            // For each non-rejected mention, the first candidate of each taxonomy list becomes a
            // predicted entry, with id "0" when that candidate has no id; l.get(0) requires every
            // list to be non-empty.
            copy.getGenes()
                    .filter(Predicate.not(GeneMention::isRejected))
                    .flatMap(gm -> gm.getMentionMappingResult().tax2finalRankedCandidates.values().stream().map(l -> l.get(0)).map(sh -> {
                        EvaluationDataEntry e = new EvaluationDataEntry(gm.getDocId()
                                , sh.getId() != null ? sh.getId() : "0",
                                gm.getBegin(), gm.getEnd(), gm.getText(),
                                gm.getTagger().name(), "Gene");
                        e.setReferenceObject(gm);
                        return e;
                    }))
                    .forEach(predData::add);

            // NER entries use the fixed id "0" for gold and predicted mentions alike, so this
            // evaluation compares only the spans.
            copy.getGoldGenes()
                    .values()
                    .stream()
                    .flatMap(Set::stream)
                    .map(gm -> {
                        EvaluationDataEntry goldEntry = new EvaluationDataEntry(gm.getDocId(), "0", gm.getBegin(), gm.getEnd(), gm.getText(),
                                gm.getTagger().name(), "Gene");
                        goldEntry.setReferenceObject(gm);
                        return goldEntry;
                    }).forEach(goldNerData::add);

            copy.getGenes()
                    .filter(Predicate.not(GeneMention::isRejected))
                    .map(gm -> {
                        EvaluationDataEntry e = new EvaluationDataEntry(gm.getDocId(), "0", gm.getBegin(), gm.getEnd(), gm.getText(),
                                gm.getTagger().name(), "Gene");
                        e.setReferenceObject(gm);
                        return e;
                    })
                    .forEach(predNerData::add);

            // Rejection gold: mentions without gold mentions, i.e. those that should be rejected,
            // typed by whether the mention has an exact candidate match so the evaluator reports
            // exact and approximate results separately.
            copy.getGenes()
                    .filter(Predicate.not(GeneMention::hasGoldMentions))
                    .map(gm -> {
                        EvaluationDataEntry e = new EvaluationDataEntry(gm.getDocId(), "0", gm.getBegin(), gm.getEnd());
                        e.setEntityString(gm.getText());
                        e.setEntityType(gm.hasExactCandidateMatch() ? "exactmatch" : "approxmatch");
                        return e;
                    })
                    .forEach(goldFamilyData::add);

            // Rejection predictions: the mentions the mapper rejected, typed the same way so they
            // pair with the gold rejection entries.
            copy.getGenes()
                    .filter(GeneMention::isRejected)
                    .map(gm -> {
                        EvaluationDataEntry e = new EvaluationDataEntry(gm.getDocId(), "0", gm.getBegin(), gm.getEnd());
                        e.setEntityString(gm.getText());
                        e.setEntityType(gm.hasExactCandidateMatch() ? "exactmatch" : "approxmatch");
                        return e;
                    })
                    .forEach(predFamilyData::add);

            // numGold counts gold mentions, not gold ids, and is the denominator of most recall
            // figures below.
            numGold += copy.getGoldGenes().values().stream().flatMap(Set::stream).count();
            copy.getGenes().filter(GeneMention::isRejected).forEach(rejected::add);

            Iterator<GeneMention> goldGenes = copy.getGoldGenes().values()
                    .stream()
                    .flatMap(Set::stream).iterator();

            // Count the gold mentions whose overlapping predicted mentions have the gold ID among their candidates
            while (goldGenes.hasNext()) {
                GeneMention goldGene = goldGenes.next();
                List<GeneMention> predGenes = copy.getOverlappingGenes(goldGene.getOffsets())
                        .filter(Predicate.not(GeneMention::isRejected))
                        .collect(Collectors.toList());
                // A gold mention counts as exact if any overlapping non-rejected prediction has an
                // exact candidate match, otherwise as approximate, and only when at least one
                // overlapping prediction exists.
                boolean predGenesExact = predGenes.stream().anyMatch(GeneMention::hasExactCandidateMatch);
                if (!predGenes.isEmpty()) {
                    if (predGenesExact) ++numPredGmWithGoldMentionExact;
                    else ++numPredGmWithGoldMentionApprox;
                }

                // get all candidates from all tax2list entries
                Set<String> candidateIds = predGenes.stream()
                        .filter(Predicate.not(GeneMention::isRejected))
                        .flatMap(gm -> getResultCandidates.apply(gm.getMentionMappingResult()).values().stream().flatMap(List::stream)).map(SynHit::getId).collect(Collectors.toSet());
                // The gold mention is counted when any of its gold ids appears anywhere in the
                // candidate lists of the overlapping predictions, whatever its rank.
                boolean predHasGoldCandidate = !Sets.intersection(candidateIds, new HashSet<>(goldGene.getIds())).isEmpty();
                if (predHasGoldCandidate) {
                    if (predGenesExact) ++numPredGmWithGoldIdExact;
                    else ++numPredGmWithGoldIdApprox;
                }

                // get the top 10 candidates from all tax2list entries
                Set<String> candidateIdsAt10 = predGenes.stream()
                        .filter(Predicate.not(GeneMention::isRejected))
                        .flatMap(gm -> getResultCandidates.apply(gm.getMentionMappingResult()).values().stream().map(l -> l.subList(0, Math.min(l.size(), 10))).flatMap(List::stream)).map(SynHit::getId).collect(Collectors.toSet());
                boolean predHasGoldCandidateAt10 = !Sets.intersection(candidateIdsAt10, new HashSet<>(goldGene.getIds())).isEmpty();
                if (predHasGoldCandidateAt10) {
                    if (predGenesExact) ++numPredGmWithGoldIdAt10Exact;
                    else ++numPredGmWithGoldIdAt10Approx;
                }
            }

            List<GeneMention> correct = new ArrayList<>();
            HashSet<GeneMention> wrong = new HashSet<>();

            // Counts the non-rejected mentions of the document by whether they have an exact
            // candidate match, for the debug log.
            for (GeneMention predGm : copy.getNonRejectedGenesIterable()) {
                if (predGm.hasExactCandidateMatch()) {
                    ++numPredExact;
                } else {
                    ++numPredApprox;
                }
            }


            correct.clear();

            progressBar.incrementDone(true);
        }

        // Splits ID entries into "exactmatch" and "approxmatch" copies for evalResult2; a gold
        // mention is exact if it or an overlapping mention has an exact candidate match, and each
        // entry's reference object is cast back to GeneMention.
        if (goldData.isMentionData()) {
            goldData.stream().filter(e -> ((GeneMention) e.getReferenceObject()).hasExactCandidateMatch() || ((GeneMention) e.getReferenceObject()).getGeneDocument().getOverlappingGenes(((GeneMention) e.getReferenceObject()).getOffsets()).anyMatch(GeneMention::hasExactCandidateMatch)).map(EvaluationDataEntry::copy).peek(e -> e.setEntityType("exactmatch")).forEach(goldData2::add);
            goldData.stream().filter(e -> !((GeneMention) e.getReferenceObject()).hasExactCandidateMatch() && !((GeneMention) e.getReferenceObject()).getGeneDocument().getOverlappingGenes(((GeneMention) e.getReferenceObject()).getOffsets()).anyMatch(GeneMention::hasExactCandidateMatch)).map(EvaluationDataEntry::copy).peek(e -> e.setEntityType("approxmatch")).forEach(goldData2::add);
            predData.stream().filter(e -> ((GeneMention) e.getReferenceObject()).hasExactCandidateMatch()).map(EvaluationDataEntry::copy).peek(e -> e.setEntityType("exactmatch")).forEach(predData2::add);
            predData.stream().filter(e -> ((GeneMention) e.getReferenceObject()).hasOnlyApproximateCandidateMatches()).map(EvaluationDataEntry::copy).peek(e -> e.setEntityType("approxmatch")).forEach(predData2::add);
        }

        // Run key: corpus, subcorpus, instance info, then each HPO-given key followed by its value
        // with no separators, e.g. keys a=1 and b=x give "...a1bx", so repeated evaluations of one
        // configuration share a key.
        String fullDataKey = si.getCorpus() + si.getSubcorpus() + si.getInstanceInfo() + parameterMap.getKeysGivenByHpo().stream().map(k -> k + parameterMap.get(k)).collect(Collectors.joining());
        // compute keeps an existing list or creates one, and the pair is appended to it; every
        // evaluateParameters call for the same key appends another pair.
        fullEvalData.compute(fullDataKey, (k,v) -> v != null ? v : new ArrayList<>()).add(new ImmutablePair(goldData, predData));
        fullRejectionEvalData.compute(fullDataKey, (k,v) -> v != null ? v : new ArrayList<>()).add(new ImmutablePair(goldFamilyData, predFamilyData));
        EntityEvaluationResults evalResult = entityEvaluator.evaluate(goldData, predData);
        EntityEvaluationResults evalResult2 = entityEvaluator.evaluate(goldData2, predData2);
        EntityEvaluationResults familyEvaluationResults = entityEvaluator.evaluate(goldFamilyData, predFamilyData);
        EntityEvaluationResults nerResults = entityEvaluator.evaluate(goldNerData, predNerData);
        EntityEvaluationResult resultToInspect;
        if (PRINT_FULL_EVAL_METRICS) {
            resultToInspect = evalResult.getOverallResult();
        } else {
            resultToInspect = evalResult.get("exactmatch");
        }

        inspectionFilePrinter.printInspectionFile(resultToInspect, "gene", returnMetric, si, copies, geneMapper.getMappingCore().getCandidateRetrieval(), LuceneCandidateRetrieval.GENE_RECORDS_CNF);

        // The single result is the source of the mention-wise and document-wise P/R/F and of the
        // true positives counted next.
        EntityEvaluationResult result = evalResult.getSingle();
        // True positives at rank 1 are split by whether their gold mention has an exact candidate
        // match.
        numCorrectAt1Exact = (int) result.getEntrySetsByDocumentMentionWise().values().stream().flatMap(e -> e.tpSet.stream()).map(x -> x.getReferenceObject()).map(GeneMention.class::cast).filter(GeneMention::hasExactCandidateMatch).count();
        numCorrectAt1Approx = (int) result.getEntrySetsByDocumentMentionWise().values().stream().flatMap(e -> e.tpSet.stream()).map(x -> x.getReferenceObject()).map(GeneMention.class::cast).filter(Predicate.not(GeneMention::hasExactCandidateMatch)).count();

        // Share of gold mentions whose gold id is among some overlapping prediction's candidates,
        // e.g. 50 exact plus 20 approximate out of 100 gold mentions gives 0.7; with numGold 0 the
        // double division yields NaN.
        double maxReachableRecall = (double) (numPredGmWithGoldIdExact + numPredGmWithGoldIdApprox) / numGold;
        double maxReachableRecallAt10 = (double) (numPredGmWithGoldIdAt10Exact + numPredGmWithGoldIdAt10Approx) / numGold;
        double pAt1 = result.getMicroPrecisionMentionWise();

        // The exact and approximate figures divide either by the gold mentions that have an
        // overlapping prediction of that kind or by numGold, as each expression shows; a zero
        // denominator gives NaN or infinity rather than an exception.
        double maxReachableRecallExact = (double) numPredGmWithGoldIdExact / numPredGmWithGoldMentionExact;
        double maxReachableRecallAt10Exact = (double) numPredGmWithGoldIdAt10Exact / numGold;
        double pAt1Exact = (double) numCorrectAt1Exact / numPredGmWithGoldMentionExact;
        double recallExact = (double) numCorrectAt1Exact / numGold;

        double maxReachableRecallAt10Approx = (double) numPredGmWithGoldIdAt10Approx / numGold;
        double pAt1Approx = (double) numCorrectAt1Approx / numPredGmWithGoldMentionApprox;
        double recallApprox = (double) numCorrectAt1Approx / numGold;
        double maxReachableRecallApprox = (double) numPredGmWithGoldIdApprox / numPredGmWithGoldMentionApprox;

        // Mean nDCG over all candidate lists; with no lists it is 0/0, i.e. NaN.
        double avgNdcg = sumNdcg / numLists;

        double fscore = result.getMicroFMeasureMentionWise();
        double precision = result.getMicroPrecisionMentionWise();
        double recall = result.getMicroRecallMentionWise();

        double fscoreDocwise = result.getMicroFMeasureDocWise();
        double precisionDocwise = result.getMicroPrecisionDocWise();
        double recallDocwise = result.getMicroRecallDocWise();

        EntityEvaluationResult familyEvalOverallResult = familyEvaluationResults.getOverallResult();
        // The overall and per-type rejection results are read as 0 when the evaluator returns no
        // result for them.
        double familyTp = familyEvalOverallResult != null ? familyEvalOverallResult.getSumTpMentionWise() : 0;
        double familyFp = familyEvalOverallResult != null ? familyEvalOverallResult.getSumFpMentionWise() : 0;
        double familyFn = familyEvalOverallResult != null ? familyEvalOverallResult.getSumFnMentionWise() : 0;

        EntityEvaluationResult familyEvalResultExactMatches = familyEvaluationResults.get("exactmatch");
        EntityEvaluationResult familyEvalResultApproxMatches = familyEvaluationResults.get("approxmatch");
        double familyTpExact = familyEvalResultExactMatches != null ? familyEvalResultExactMatches.getSumTpMentionWise() : 0;
        double familyFpExact = familyEvalResultExactMatches != null ? familyEvalResultExactMatches.getSumFpMentionWise() : 0;
        double familyFnExact = familyEvalResultExactMatches != null ? familyEvalResultExactMatches.getSumFnMentionWise() : 0;
        double familyTpApprox = familyEvalResultApproxMatches != null ? familyEvalResultApproxMatches.getSumTpMentionWise() : 0;
        double familyFpApprox = familyEvalResultApproxMatches != null ? familyEvalResultApproxMatches.getSumFpMentionWise() : 0;
        double familyFnApprox = familyEvalResultApproxMatches != null ? familyEvalResultApproxMatches.getSumFnMentionWise() : 0;

        // Micro statistics over all rejection entries, used by the rejection metrics in the switch
        // below.
        double familyR = familyEvaluationResults.getMicroStatsMentionWise().getRecall();
        double familyP = familyEvaluationResults.getMicroStatsMentionWise().getPrecision();
        double familyF = familyEvaluationResults.getMicroStatsMentionWise().getF();
        double familyRExact = familyEvalResultExactMatches != null ? familyEvalResultExactMatches.getMicroRecallMentionWise() : 0;
        double familyPExact = familyEvalResultExactMatches != null ? familyEvalResultExactMatches.getMicroPrecisionMentionWise() : 0;
        double familyFExact = familyEvalResultExactMatches != null ? familyEvalResultExactMatches.getMicroFMeasureMentionWise() : 0;
        double familyRApprox = familyEvalResultApproxMatches != null ? familyEvalResultApproxMatches.getMicroRecallMentionWise() : 0;
        double familyPApprox = familyEvalResultApproxMatches != null ? familyEvalResultApproxMatches.getMicroPrecisionMentionWise() : 0;
        double familyFApprox = familyEvalResultApproxMatches != null ? familyEvalResultApproxMatches.getMicroFMeasureMentionWise() : 0;

        // Average of the per-list nDCG values; an empty stream gives an empty OptionalDouble,
        // which the NDCG case turns into 0.
        OptionalDouble scoreOpt = ndcgValueStreamBuilder.build().average();
        double metricResult;
        // Maps returnMetric to one of the computed values; any other Metric value throws
        // IllegalArgumentException.
        switch (returnMetric) {
            case MAX_RECALL -> metricResult = maxReachableRecall;
            case NDCG ->
                    metricResult = scoreOpt.isPresent() && !Double.isNaN(scoreOpt.getAsDouble()) ? scoreOpt.getAsDouble() : 0d;
            case MAX_REC_10 -> metricResult = maxReachableRecallAt10;
            case P1 -> metricResult = pAt1;
            case RECALL -> metricResult = recall;
            case PRECISION -> metricResult = precision;
            case F -> metricResult = fscore;
            case RECALL_REJECTION -> metricResult = familyR;
            case PRECISION_REJECTION -> metricResult = familyP;
            case F_REJECTION -> metricResult = familyF;

            default -> throw new IllegalArgumentException("Unsupported metric " + returnMetric);
        }
        // The detailed metrics are written at info level but only when debug logging is enabled.
        if (log.isDebugEnabled()) {
            {
                log.info("NER metrics for {}: [R / P / F]: {}{}{} / {}{}{} / {}{}{}", si,
                        Color.MAGENTA, nerResults.getOverallResult().getMicroRecallMentionWise(), Color.RESET, Color.BRIGHT_BLUE, nerResults.getOverallResult().getMicroPrecisionMentionWise(), Color.RESET, Color.YELLOW, nerResults.getOverallResult().getMicroFMeasureMentionWise(), Color.RESET);
                log.info("Mapped {} predicted gene mentions. After rejections, there were {} exact matches and {} approximate matches.", numPred, numPredExact, numPredApprox);
                log.info("ID Mapping Metrics for {}: [R / P / F]: {}{}{} / {}{}{} / {}{}{}; TPs: {} FPs: {} FNs: {}", si,
                        Color.MAGENTA, recall, Color.RESET, Color.BRIGHT_BLUE, precision, Color.RESET, Color.YELLOW, fscore, Color.RESET, result.getSumTpMentionWise(), result.getSumFpMentionWise(), result.getSumFnMentionWise());
                log.info("ID Mapping Metrics for {} on document-level: [R / P / F]: {}{}{} / {}{}{} / {}{}{}; TPs: {} FPs: {} FNs: {}", si,
                        Color.MAGENTA, recallDocwise, Color.RESET, Color.BRIGHT_BLUE, precisionDocwise, Color.RESET, Color.YELLOW, fscoreDocwise, Color.RESET, result.getSumTpDocWise(), result.getSumFpDocWise(), result.getSumFnDocWise());
                if (goldData.isMentionData()) {
                    log.info("ID Mapping Metrics for {}, exact matches: [R / P / F]: {}{}{} / {}{}{} / {}{}{}; TPs: {} FPs: {} FNs: {}", si,
                            Color.MAGENTA, evalResult2.get("exactmatch").getMicroRecallMentionWise(), Color.RESET, Color.BRIGHT_BLUE, evalResult2.get("exactmatch").getMicroPrecisionMentionWise(), Color.RESET, Color.YELLOW, evalResult2.get("exactmatch").getMicroFMeasureMentionWise(), Color.RESET, evalResult2.get("exactmatch").getSumTpMentionWise(), evalResult2.get("exactmatch").getSumFpMentionWise(), evalResult2.get("exactmatch").getSumFnMentionWise());
                    log.info("ID Mapping Metrics for {}, approx matches: [R / P / F]: {}{}{} / {}{}{} / {}{}{}; TPs: {} FPs: {} FNs: {}", si,
                            Color.MAGENTA, evalResult2.get("approxmatch").getMicroRecallMentionWise(), Color.RESET, Color.BRIGHT_BLUE, evalResult2.get("approxmatch").getMicroPrecisionMentionWise(), Color.RESET, Color.YELLOW, evalResult2.get("approxmatch").getMicroFMeasureMentionWise(), Color.RESET, evalResult2.get("approxmatch").getSumTpMentionWise(), evalResult2.get("approxmatch").getSumFpMentionWise(), evalResult2.get("approxmatch").getSumFnMentionWise());

                }
                if (evalResult2.get("exactmatch") != null)
                    log.info("ID Mapping Metrics for {}, exact matches, document-level: [R / P / F]: {}{}{} / {}{}{} / {}{}{}; TPs: {} FPs: {} FNs: {}", si,
                            Color.MAGENTA, evalResult2.get("exactmatch").getMicroRecallDocWise(), Color.RESET, Color.BRIGHT_BLUE, evalResult2.get("exactmatch").getMicroPrecisionDocWise(), Color.RESET, Color.YELLOW, evalResult2.get("exactmatch").getMicroFMeasureDocWise(), Color.RESET, evalResult2.get("exactmatch").getSumTpDocWise(), evalResult2.get("exactmatch").getSumFpDocWise(), evalResult2.get("exactmatch").getSumFnDocWise());
                if (evalResult2.get("approxmatch") != null)
                    log.info("ID Mapping Metrics for {}, approx matches, document-level: [R / P / F]: {}{}{} / {}{}{} / {}{}{}; TPs: {} FPs: {} FNs: {}", si,
                            Color.MAGENTA, evalResult2.get("approxmatch").getMicroRecallDocWise(), Color.RESET, Color.BRIGHT_BLUE, evalResult2.get("approxmatch").getMicroPrecisionDocWise(), Color.RESET, Color.YELLOW, evalResult2.get("approxmatch").getMicroFMeasureDocWise(), Color.RESET, evalResult2.get("approxmatch").getSumTpDocWise(), evalResult2.get("approxmatch").getSumFpDocWise(), evalResult2.get("approxmatch").getSumFnDocWise());
                log.info("Rejection metrics for {}, overall: [R / P / F]: {}{}{} / {}{}{} / {}{}{}; TPs: {} FPs: {} FNs: {}", si,
                        Color.MAGENTA, familyR, Color.RESET, Color.BRIGHT_BLUE, familyP, Color.RESET, Color.YELLOW, familyF, Color.RESET, familyEvalOverallResult.getSumTpMentionWise(), familyEvalOverallResult.getSumFpMentionWise(), familyEvalOverallResult.getSumFnMentionWise());
                if (familyEvalResultExactMatches != null)
                    log.info("Rejection metrics for {}, exact: [R / P / F]: {}{}{} / {}{}{} / {}{}{}; TPs: {} FPs: {} FNs: {}", si,
                            Color.MAGENTA, familyRExact, Color.RESET, Color.BRIGHT_BLUE, familyPExact, Color.RESET, Color.YELLOW, familyFExact, Color.RESET, familyEvalResultExactMatches.getSumTpMentionWise(), familyEvalResultExactMatches.getSumFpMentionWise(), familyEvalResultExactMatches.getSumFnMentionWise());
                if (familyEvalResultApproxMatches != null)
                    log.info("Rejection metrics for {}, approx: [R / P / F]: {}{}{} / {}{}{} / {}{}{}; TPs: {} FPs: {} FNs: {}", si,
                            Color.MAGENTA, familyRApprox, Color.RESET, Color.BRIGHT_BLUE, familyPApprox, Color.RESET, Color.YELLOW, familyFApprox, Color.RESET, familyEvalResultApproxMatches.getSumTpMentionWise(), familyEvalResultApproxMatches.getSumFpMentionWise(), familyEvalResultApproxMatches.getSumFnMentionWise());

                // Logs the candidate-hit counts with the number of gold mentions that had an
                // overlapping prediction as denominator.
                log.info("Max reachable recall (number genes with correct ID in candidate list relative to number of TP mentions): {}/{}={}", numPredGmWithGoldIdExact + numPredGmWithGoldIdApprox, numPredGmWithGoldMentionExact + numPredGmWithGoldMentionApprox, maxReachableRecall);
                log.info("Max reachable recall (number of exact matches with correct candidate relative to all TP exact matches), exact matches: {}/{}={}", numPredGmWithGoldIdExact, numPredGmWithGoldMentionExact, maxReachableRecallExact);
                log.info("Max reachable recall(number of approximate matches with correct candidate relative to all TP approximate matches), approx matches: {}/{}={}", numPredGmWithGoldIdApprox, numPredGmWithGoldMentionApprox, maxReachableRecallApprox);
                log.debug("Got {} scored candidates ({}: {}), num lists: {} for {}", numcandidates, returnMetric, metricResult, numLists, si);
                if (returnMetric != Metric.NDCG)
                    log.debug("Got nDCG of {} for {}", avgNdcg, si);
            }
        }


        // When the data of all HPO-splits was gathered, evaluate on the complete data
        if (PRINT_FULL_EVAL_METRICS && fullEvalData.get(fullDataKey).size() == getNumSplits()) {
            List<Pair<EvaluationData, EvaluationData>> evalData = fullEvalData.get(fullDataKey);
            EvaluationData completeGoldEvalData = new EvaluationData();
            EvaluationData completePredEvalData = new EvaluationData();
            // Merges all gold and all predicted entries collected for the key into one pair of
            // data sets before evaluating them together.
            for (Pair<EvaluationData, EvaluationData> pair : evalData) {
                completeGoldEvalData.addAll(pair.getLeft());
                completePredEvalData.addAll(pair.getRight());
            }
            EntityEvaluationResult completeEvalResult = entityEvaluator.evaluate(completeGoldEvalData, completePredEvalData).getSingle();
            String dataName = si.getCorpus() + "-" + si.getSubcorpus();
            log.info("Complete ID Mapping Metrics for {}: [R / P / F]: {}{}{} / {}{}{} / {}{}{}", dataName,
                    Color.MAGENTA, completeEvalResult.getMicroRecallMentionWise(), Color.RESET, Color.BRIGHT_BLUE, completeEvalResult.getMicroPrecisionMentionWise(), Color.RESET, Color.YELLOW, completeEvalResult.getMicroFMeasureMentionWise(), Color.RESET);
            List<Pair<EvaluationData, EvaluationData>> rejectionEvalData = fullRejectionEvalData.get(fullDataKey);
            EvaluationData completeRejectionGoldEvalData = new EvaluationData();
            EvaluationData completeRejectionPredEvalData = new EvaluationData();
            for (Pair<EvaluationData, EvaluationData> pair : rejectionEvalData) {
                completeRejectionGoldEvalData.addAll(pair.getLeft());
                completeRejectionPredEvalData.addAll(pair.getRight());
            }
            // Evaluates the merged rejection entries, reporting overall and, when present, the
            // "exactmatch" and "approxmatch" results.
            EntityEvaluationResults completeRejectionEvalResult = entityEvaluator.evaluate(completeRejectionGoldEvalData, completeRejectionPredEvalData);
            EntityEvaluationResult completeExactRejectionEvalResult = completeRejectionEvalResult.get("exactmatch");
            EntityEvaluationResult completeApproxRejectionEvalResult = completeRejectionEvalResult.get("approxmatch");
            log.info("Complete Rejection metrics for {}, overall: [R / P / F]: {}{}{} / {}{}{} / {}{}{}", dataName,
                    Color.MAGENTA, completeRejectionEvalResult.getMicroStatsMentionWise().getRecall(), Color.RESET, Color.BRIGHT_BLUE, completeRejectionEvalResult.getMicroStatsMentionWise().getPrecision(), Color.RESET, Color.YELLOW, completeRejectionEvalResult.getMicroStatsMentionWise().getF(), Color.RESET);
            if (completeExactRejectionEvalResult != null)
                log.info("Complete Rejection metrics for {}, exact: [R / P / F]: {}{}{} / {}{}{} / {}{}{}", dataName,
                        Color.MAGENTA, completeExactRejectionEvalResult.getMicroRecallMentionWise(), Color.RESET, Color.BRIGHT_BLUE, completeExactRejectionEvalResult.getMicroPrecisionMentionWise(), Color.RESET, Color.YELLOW, completeExactRejectionEvalResult.getMicroFMeasureMentionWise(), Color.RESET);
            if (completeApproxRejectionEvalResult != null)
                log.info("Complete Rejection metrics for {}, approx: [R / P / F]: {}{}{} / {}{}{} / {}{}{}", dataName,
                        Color.MAGENTA, completeApproxRejectionEvalResult.getMicroRecallMentionWise(), Color.RESET, Color.BRIGHT_BLUE, completeApproxRejectionEvalResult.getMicroPrecisionMentionWise(), Color.RESET, Color.YELLOW, completeApproxRejectionEvalResult.getMicroFMeasureMentionWise(), Color.RESET);
            // Prints static sums accumulated in DypsisCandidateRanker divided by its correct and
            // wrong counters.
            System.out.println("Avg Diff correct: " + DypsisCandidateRanker.avgDiffCorrect / DypsisCandidateRanker.correct);
            System.out.println("Avg ratio correct: " + DypsisCandidateRanker.avgRatioCorrect / DypsisCandidateRanker.correct);
            System.out.println("Avg Diff  wrong: " + DypsisCandidateRanker.avgDiffWrong / DypsisCandidateRanker.wrong);
            System.out.println("Avg ratio wrong: " + DypsisCandidateRanker.avgRatioWrong / DypsisCandidateRanker.wrong);
        }

        // Writes this call's gold and predicted entries after all metrics are computed.
        writeEvaluationGeneLists(goldData, predData, si);

        return metricResult;
    }

    /**
     * Writes one tab-separated line per entry (document id, entity id, begin, end, text) to
     * "<instance>-gold.genelist" and "<instance>.genelist"; an IOException is logged and not
     * rethrown.
     */
    private void writeEvaluationGeneLists(EvaluationData goldData, EvaluationData predData, HpoInstance si) {
        try (BufferedWriter bwGold = FileUtilities.getWriterToFile(new File(si.toString() + "-gold.genelist"));
             BufferedWriter bw = FileUtilities.getWriterToFile(new File(si + ".genelist"))) {
            for (EvaluationDataEntry e : goldData) {
                bwGold.write(e.getDocId() + "\t" + e.getEntityId() + "\t" + e.getBegin() + "\t" + e.getEnd() + "\t" + e.getEntityString());
                bwGold.newLine();
            }
            for (EvaluationDataEntry e : predData) {
                bw.write(e.getDocId() + "\t" + e.getEntityId() + "\t" + e.getBegin() + "\t" + e.getEnd() + "\t" + e.getEntityString());
                bw.newLine();
            }
        } catch (IOException e) {
            log.error("Could not write the genelist for the current hpo-instance {}", si, e);
        }
    }


    /**
     * Trains the ranking model when either configured algorithm is neither "lucene" nor
     * "transformer": fresh alphabets are placed in the parameters, mapping in train mode collects
     * instances, and a model is trained per prefix. train_mode is set to false at the end in both
     * branches.
     */
    private void trainCandidateRankingModel(HpoInstance si, Parameters parameterMap, int seed, boolean trainWithDev, int resourceBudget, int maxResourceBudget, GeneMapper geneMapper) throws GeneMapperException {
        String prefix = "candidate_retrieval";
        Set<String> nonFeatureApproaches = Set.of("lucene", "transformer");
        boolean performMlTraining = !nonFeatureApproaches.contains(parameterMap.get(Configuration.dot(prefix, "ml", "exactmatch", "algorithm")))
                || !nonFeatureApproaches.contains(parameterMap.get(Configuration.dot(prefix, "ml", "approxmatch", "algorithm")));

        boolean useAllActiveCorporaForTraining = parameterMap.getBoolean(dot(prefix, "use_all_corpus_trainsplits"), false);
        // The training documents are requested before the decision, so they are fetched in both
        // branches.
        List<GeneDocument> partition = getTrainingData4Budget4Instance(si, trainWithDev, useAllActiveCorporaForTraining, resourceBudget, maxResourceBudget);
        if (performMlTraining) {
            log.info("Creating features on the training split corresponding to SMAC instance {}", si);
            log.debug("Using all active corpora for training: {}", useAllActiveCorporaForTraining);
            // Enforced only when assertions are enabled; otherwise an empty partition leads to no
            // training instances and no training.
            assert !partition.isEmpty() : "There was no training data returned for instance " + si;
            List<String> machineLearningPrefixes = getMachineLearningPrefixes(parameterMap);
            for (String machineLearningPrefix : machineLearningPrefixes) {
                Alphabet dataAlphabet = new Alphabet();
                LabelAlphabet targetAlphabet = new LabelAlphabet();
                assert parameterMap.containsKey(dot(machineLearningPrefix, "algorithm")) : "There is no setting for algorithm for the machine learning configuation root " + machineLearningPrefix;
                // Each ML prefix gets its own new data and target alphabets, replacing any left
                // from an earlier run, so features are indexed afresh for this training.
                parameterMap.put(dot(machineLearningPrefix, "data_alphabet"), dataAlphabet);
                parameterMap.put(dot(machineLearningPrefix, "target_alphabet"), targetAlphabet);
            }
            // train_mode tells the mapping to gather training instances instead of only ranking;
            // it must be set before the loop and is reset at the end.
            parameterMap.put(dot("candidate_retrieval", "train_mode"), true);
            Stats stats = new Stats();
            for (GeneDocument trainDoc : partition) {

                if (!documentsFilter.isEmpty() &&!documentsFilter.contains(trainDoc.getId()))
                    continue;
                GeneDocument copy = new GeneDocument(trainDoc);
                // Each gold mention of the copy increments the gene count in stats before the copy
                // is mapped.
                copy.getGoldGenes().values().stream().flatMap(Set::stream).forEach(gm -> stats.incNumGenes());
                geneMapper.map(copy, parameterMap, stats);
            }
            for (String machineLearningPrefix : machineLearningPrefixes) {
                Alphabet da = (Alphabet) parameterMap.get(dot(machineLearningPrefix, "data_alphabet"));
                Alphabet ta = (Alphabet) parameterMap.get(dot(machineLearningPrefix, "target_alphabet"));
                // The instances gathered during mapping, stored per prefix as a map of instance
                // lists, are flattened into one InstanceList bound to that prefix's alphabets.
                InstanceList trainingInstances = parameterMap.<String, List<Instance>>getMap(dot(machineLearningPrefix, "training_instances"), null).values().stream().flatMap(List::stream).collect(Collectors.toCollection(() -> new InstanceList(da, ta)));
                // A prefix that collected no instances is left untrained.
                if (!trainingInstances.isEmpty()) {
                    log.info("Training model {} on training split corresponding to SMAC instance {}", machineLearningPrefix, si);
                    train(trainingInstances, parameterMap, machineLearningPrefix, seed);
                }
            }
            // The feature creation and training is now done, don't add feature entries to the alphabet any longer.
            for (String machineLearningPrefix : machineLearningPrefixes) {
                ((Alphabet) parameterMap.get(dot(machineLearningPrefix, "data_alphabet"))).stopGrowth();
            }
            log.info("Feature creation completed.");
        } else {
            log.debug("Candidate ranking is set to Lucene for exact and approximate matches, no ML training is performed.");
        }
        // Mapping after training ranks candidates instead of collecting training instances.
        parameterMap.put(dot("candidate_retrieval", "train_mode"), false);
    }

}
