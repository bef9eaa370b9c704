/*
 * Runs hyperparameter-optimization evaluations for gene species assignment. Given an HPO instance
 * and a parameter map, it picks the configured assigner and trains an ML model on the instance's
 * training documents when svm, maxent or ltr is set. It then assigns taxonomy IDs to copies of the
 * instance's documents and scores them against gold data. calculateScore hands this work to a
 * ScoreCalculationWorker on a five-thread pool, waits up to the cutoff and returns the negated
 * micro F-score as a string, or an error string. On training splits the trained model is saved,
 * reloaded into a fresh assigner and re-evaluated as a consistency check, and it is retrained with
 * the dev set included. The inherited injector supplies assigners, services and retrieval
 * components, and the parameter map carries the feature pipe, trained model and scaling values
 * between training, evaluation and saving.
 */
package de.alsavan.speciesassignment.hpo;

import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.types.AlphabetCarrying;
import cc.mallet.types.InstanceList;

import com.google.common.collect.Sets;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.lahodiuk.ahocorasick.AhoCorasickOptimized;

import de.alsavan.evaluation.entities.EntityEvaluationResult;
import de.alsavan.evaluation.entities.EntityEvaluationResults;
import de.alsavan.evaluation.entities.EntityEvaluator;
import de.alsavan.evaluation.entities.EvaluationData;
import de.alsavan.evaluation.entities.EvaluationDataEntry;
import de.alsavan.evaluation.entities.EvaluationMode;
import de.alsavan.gene.candidateretrieval.ioc.IndexModule;
import de.alsavan.geneexpbase.GeneIdCorrectness;
import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.SpeciesMention;
import de.alsavan.geneexpbase.hpo.CachedModel;
import de.alsavan.geneexpbase.hpo.HpoException;
import de.alsavan.geneexpbase.hpo.HpoInstance;
import de.alsavan.geneexpbase.hpo.HpoRoute;
import de.alsavan.geneexpbase.hpo.InspectionFilePrinter;
import de.alsavan.geneexpbase.hpo.SplitType;
import de.alsavan.geneexpbase.scoring.JaroWinklerScorer;
import de.alsavan.ml.RankLibRanker;
import de.alsavan.speciesassignment.Configuration;
import de.alsavan.speciesassignment.GeneSpeciesAssigner;
import de.alsavan.speciesassignment.SpeciesAssignmentException;
import de.alsavan.speciesassignment.SpeciesAssignmentRuntimeException;
import de.alsavan.speciesassignment.candidateretrieval.SimpleGeneNameQueryGenerator;
import de.alsavan.speciesassignment.evaluation.SpeciesAssignmentCorrectnessRenderer;
import de.alsavan.speciesassignment.evaluation.SpeciesCountDocument;
import de.alsavan.speciesassignment.evaluation.SpeciesCountDocumentPartitioning;
import de.alsavan.speciesassignment.evaluation.SpeciesCrossValPartition;
import de.alsavan.speciesassignment.ioc.SpeciesAssignmentModule;
import de.alsavan.speciesassignment.mlcandidateranker.FeatureNormalization;
import de.alsavan.speciesassignment.mlcandidateranker.MLSpeciesAssigner;
import de.alsavan.speciesassignment.mlcandidateranker.SpeciesAPrioriScorePipe;
import de.alsavan.speciesassignment.mlcandidateranker.SpeciesCandidates2TokenPipe;
import de.alsavan.speciesassignment.mlcandidateranker.SpeciesInstanceTools;
import de.alsavan.speciesassignment.spi.SpeciesAssignmentFilter;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.io.File;
import java.io.IOException;
import java.io.Serial;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.cache.Cache;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HPO route for species assignment. The training data is partitioned with respect to the species so that the
 * documents of each species are distributed over the dev set and the cross-validation splits. Once created, the
 * split is saved and reused in later runs.
 */
public abstract class HpoSpeciesOptimizationRoute extends HpoRoute implements Serializable {
    public static final String GET_SPECIES_CUSTOM_EVAL_SCORE = "get_species_custom_eval_score";
    public static final String GET_DECA_EVAL_SCORE = "get_deca_eval_score";

    @Serial
    private static final long serialVersionUID = 295952L;
    private static final Logger log = LoggerFactory.getLogger(HpoSpeciesOptimizationRoute.class);
    private static final boolean PRINT_INSPECTION_FILES = true;

    /**
     * List of species assigner parameters that, if given, usually produce a different model.
     */
    private static final List<String> parameters4model = List.of("species_assignment.ml.use_docleveltax_score_feature",
            "species_assignment.ml.standardize_features", "species_assignment.ml.use_syn_tax_score_feature",
            "species_assignment.ml.minmax_scale_features",
            "species_assignment.use_synonym_statistics_when_no_species_mentions",
            "species_assignment.synonym_apriori_scores.service.scope_weights.document",
            "species_assignment.synonym_apriori_scores.service.scope_weights.mesh",
            "species_assignment.synonym_apriori_scores.service.scope_weights.sentence",
            "species_assignment.weights.text",
            "species_assignment.weights.title", "species_assignment.tax_frequency_norm", "species_assignment.ml.algorithm");
    /**
     * Parameters that printUnaccountedParameters accepts silently in addition to parameters4model,
     * so tracking them during training raises no warning; it includes the ltr and svm settings,
     * which the training method appends to its key only when that algorithm is selected.
     */
    private static final Set<String> parameters4modelNoMissingReport = Set.of("species_assignment.synonym_apriori_scores.service.scope_weights.document", "species_assignment.synonym_apriori_scores.service.scope_weights.sentence", "species_assignment.synonym_apriori_scores.service.scope_weights.mesh", "species_assignment.weights.title", "species_assignment.weights.text", "species_assignment.tax_frequency_norm", "species_assignment.ml.ltr.k", "species_assignment.ml.ltr.algorithm", "species_assignment.ml.ltr.metric", "species_assignment.ml.svm.type", "species_assignment.ml.svm.c", "species_assignment.ml.svm.kerneltype", "species_assignment.ml.svm.gamma", "species_assignment.ml.svm.coef0", "species_assignment.ml.svm.degree");

    /**
     * Marked transient, like the executor below, so neither is written when the route is
     * serialized.
     */
    private final transient EntityEvaluator entityEvaluator;
    /**
     * Fixed pool that runs the score workers submitted by calculateScore, at most five at a time.
     */
    private final transient ExecutorService executorService;
    private Cache<String, CachedModel> modelCache;
    /**
     * Writes per-instance inspection files after each evaluation, using the renderers and the
     * correctness function built in the constructor.
     */
    private final InspectionFilePrinter inspectionFilePrinter;

    /**
     * Sets up the evaluator, the worker pool and the inspection printer. The renderer and
     * correctness lambdas read the inherited injector only when they are invoked, not while the
     * constructor runs.
     */
    public HpoSpeciesOptimizationRoute(de.alsavan.speciesassignment.Configuration configuration) {
        super(log, configuration);
        Properties evaluatorSettings = new Properties();
        // Evaluation entries are grouped by their label.
        evaluatorSettings.setProperty("grouping-type", EvaluationData.GroupingType.LABEL.name());
        entityEvaluator = new EntityEvaluator(evaluatorSettings);

        AtomicInteger threadNum = new AtomicInteger(1);
        // The counter starts at 1 and is incremented for each new thread, so the pool threads are
        // named SpeciesWorker-1, SpeciesWorker-2 and so on.
        executorService = Executors.newFixedThreadPool(5, r -> new Thread(r, "SpeciesWorker-" + threadNum.getAndIncrement()));

        Function<GeneMention, String> correctIdRenderer = SpeciesAssignmentCorrectnessRenderer::renderCorrectTaxonomyGeneMention;
        // Wrongly assigned mentions are rendered together with candidates looked up through
        // candidate retrieval and a simple gene-name query generator.
        Function<GeneMention, String> wrongIdRenderer = gm -> SpeciesAssignmentCorrectnessRenderer.renderWrongTaxonomyGeneMention(gm, injector.getInstance(CandidateRetrieval.class), new SimpleGeneNameQueryGenerator());
        Function<GeneMention, String> fpRenderer = SpeciesAssignmentCorrectnessRenderer::renderNoCorrectCandidateTaxonomyGeneMention;
        // Gold and predicted mention IDs both come from the mention's taxonomy IDs; document-level
        // gold comes from the document's gold taxonomy IDs.
        Function<GeneMention, Stream<String>> geneMentionGoldIdFunction = gm -> gm.getTaxonomyIds().stream();
        Function<GeneDocument, Stream<String>> documentGoldIdFunction = d -> d.getGoldTaxonomyIds().stream();
        Function<GeneMention, Stream<String>> predictedIdFunction = gm -> gm.getTaxonomyIds().stream();

        // The correctness level of a mention's taxonomy ID is computed with candidate retrieval
        // and a Jaro-Winkler scorer, with 0.9 passed to GeneIdCorrectness as threshold.
        Function<GeneMention, GeneDocument.MentionCorrectness> correctnessFunction = gm -> GeneIdCorrectness.getIdCorrectnessLevel(gm, "taxonomy", injector.getInstance(CandidateRetrieval.class), new SimpleGeneNameQueryGenerator(), new JaroWinklerScorer(), 0.9);
        inspectionFilePrinter = new InspectionFilePrinter(correctnessFunction, correctIdRenderer, wrongIdRenderer, fpRenderer, geneMentionGoldIdFunction, documentGoldIdFunction, predictedIdFunction);
    }

    @Override
    protected Injector createGuiceInjector(de.alsavan.geneexpbase.configuration.Configuration configuration) {
        // Combines the species assignment bindings with the index bindings so that assigners,
        // services and candidate retrieval all come from one injector.
        return Guice.createInjector(new SpeciesAssignmentModule(configuration), new IndexModule(configuration));
    }

    @Override
    protected String getTaskName() {
        return "species-assignment";
    }

    @Override
    protected synchronized Pair<List<List<GeneDocument>>, List<GeneDocument>> getTrainDevSplit(List<GeneDocument> allTrainingData, File splitMapping) {
        log.info("Partitioning {} documents into {} cross validation partitions and a development set with a sampling frequency of {}.", allTrainingData.size(), getNumSplits(), getDevSamplingFrequency());
        if (splitMapping.exists())
            return loadDataSplits(allTrainingData, splitMapping);
        List<GeneDocument> devset;
        List<GeneDocument> trainingWODev;
        // A dev frequency of zero or less means no dev set: all documents go into the
        // cross-validation partitions and the returned dev list is empty.
        if (getDevSamplingFrequency() > 0) {
            log.info("Using 1/{} of the data as dev set.", getDevSamplingFrequency());
            // The first returned partition becomes the dev set and all remaining ones are merged
            // for cross-validation; with a frequency of 5 the log announces 1/5 of the data as dev
            // set.
            List<SpeciesCrossValPartition> trainAndDev = SpeciesCountDocumentPartitioning.partitionDocuments(allTrainingData.stream(), getDevSamplingFrequency());
            // The dev set is the first partition
            devset = trainAndDev.get(0).stream().map(SpeciesCountDocument::getDocument).collect(Collectors.toList());
            // Compile all other partitions into the foundation for the cross validation partitioning
            trainingWODev = IntStream.range(1, trainAndDev.size()).mapToObj(trainAndDev::get).flatMap(Collection::stream).map(SpeciesCountDocument::getDocument).collect(Collectors.toList());
        } else {
            log.info("Dev sampling frequency is set to {}. Creating {} cross-validation splits without a dev set.", getDevSamplingFrequency(), getNumSplits());
            trainingWODev = allTrainingData;
            devset = Collections.emptyList();
        }

        // Distribute the species in a consistent way over the splits. The @code{SpeciesCountDocumentPartitioning#partitionDocuments} method does
        // exactly that, so let's just do it, again with a specific frequency so that all documents land in the resulting cross-validation partitions
        List<List<GeneDocument>> crossvalSplit = new ArrayList<>();
        // The same species-aware partitioning runs a second time with the split count as
        // frequency, and each returned partition becomes one cross-validation split.
        List<SpeciesCrossValPartition> trainCrossvalPartitioning = SpeciesCountDocumentPartitioning.partitionDocuments(trainingWODev.stream(), getNumSplits());
        trainCrossvalPartitioning.forEach(partition -> crossvalSplit.add(partition.stream().map(SpeciesCountDocument::getDocument).collect(Collectors.toList())));

        // Writes the split so that later runs take the loading branch at the top and see the same
        // documents in each split.
        saveDataSplit(crossvalSplit, devset, splitMapping);

        return new ImmutablePair<>(crossvalSplit, devset);
    }

    @Override
    protected Metric getDefaultMetric() {
        return Metric.F;
    }

    @Override
    protected String calculateScore(HpoInstance hpoInstance, Parameters parameterMap, int seed, int cutoffTime, int resourceBudget, int maxResourceBudget, Metric returnMetric, int runId) {
        ScoreCalculationWorker scoreWorker = new ScoreCalculationWorker(hpoInstance, parameterMap, seed, resourceBudget, maxResourceBudget, runId);
        Future<?> scoreFuture = executorService.submit(scoreWorker);
        try {
            // Only the time limit matters here; the task returns nothing through the future, and
            // the score is read from the worker afterwards.
            scoreFuture.get(cutoffTime, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException e) {
            log.error("Could not obtain configuration score within {} seconds. Returning a score of 0 and continuing." +
                    " Note that the started evaluation will continue to run and possibly create output until it can be safely terminated.", cutoffTime, e);
            // interrupt() is called on the worker object, and run() consults isInterrupted() only
            // once, before evaluation, so work already in progress goes on, as the log message
            // says.
            scoreWorker.interrupt();
        } catch (ExecutionException e) {
            log.error("Error occurred during evaluation for instance {} and configuration {}.", hpoInstance, parameterMap, e);
        }
        // After a timeout this is read while the worker may still be running, so it is whatever
        // the worker held at that moment.
        return scoreWorker.getResultScore();
    }

    /**
     * Evaluates the assigner on copies of the instance's documents, writes an inspection file and
     * returns that first result. For TRAIN splits with an ML assigner it also saves and
     * reload-checks the model, and with trainWithDev it retrains on training data plus dev set,
     * evaluates, saves and checks that model too; the returned value stays the first result. A
     * SpeciesAssignmentException from the first evaluation becomes HpoException, while one from
     * retraining is only printed.
     */
    public EntityEvaluationResults evaluate(HpoInstance hpoInstance, GeneSpeciesAssigner speciesAssigner, boolean trainWithDev, int seed, int runId, int resourceBudget, int maxResourceBudget, Parameters parameterMap) throws HpoException {
        try {
            // We are assigning species to documents. This means changing their fields. Therefore, we should always work
            // on copies of the documents.
            List<GeneDocument> copies = getDocuments4Instance(hpoInstance).stream().map(GeneDocument::new).collect(Collectors.toList());
            EntityEvaluationResults evalResult = evaluateSpeciesAssigner(speciesAssigner, copies, parameterMap);
            // The inspection file is built from the overall result for the taxonomy ID type and
            // from the evaluated copies, so it shows the assigned IDs.
            inspectionFilePrinter.printInspectionFile(evalResult.getOverallResult(), "taxonomy", Metric.F, hpoInstance, copies, injector.getInstance(CandidateRetrieval.class), injector.getInstance(QueryGenerator.class));
            // Saving and retraining apply only to the TRAIN split type and ML assigners; all other
            // instances just return the first result.
            if (hpoInstance.getSplitType() == SplitType.TRAIN && speciesAssigner instanceof MLSpeciesAssigner) {
                String algorithm = parameterMap.getString(Configuration.dot("species_assignment", "ml", "algorithm"));
                DecimalFormat df = new DecimalFormat("0.####");
                // The name holds algorithm, run ID and the mention-wise micro F-score with at most
                // four decimals; e.g. algorithm svm, run 3 and F 0.812345 give
                // sa-model-svm-3-0.8123, saved as sa-model-svm-3-0.8123.mod.
                String modelBaseName = "sa-model-" + algorithm + "-" + runId + "-" + df.format(evalResult.getOverallResult().getMicroFMeasureMentionWise());
                saveModelAndReevaluate(hpoInstance, (MLSpeciesAssigner) speciesAssigner, parameterMap, evalResult, false, modelBaseName);

                // We now have a saved the model. If the flag is set, retrain using the complete training data, including the dev set
                if (trainWithDev) {
                    log.info("Retraining model on complete training data, including the dev set.");
                    try {
                        // We clear the current model because it will be overwritten anyway
                        ((MLSpeciesAssigner) speciesAssigner).setClassifier(null);
                        ((MLSpeciesAssigner) speciesAssigner).setRanker(null);
                        // Passing true lets the training documents include the dev set; seed and
                        // budgets are the same as for the first training.
                        AlphabetCarrying model = trainMlModel(hpoInstance, speciesAssigner, true, seed, resourceBudget, maxResourceBudget, parameterMap);
                        // The instance pipe of the model is used for classification of the evaluation data. Unseen
                        // events must not be added to the feature alphabet, so its growth is stopped here.
                        setModelToMLSpeciesAssigner((MLSpeciesAssigner) speciesAssigner, model);
                        // Now that a new model has been trained using the train data with the dev set, do the evaluation again.
                        // The returned result stays the original one.
                        EntityEvaluationResults evalResultsWithDev = evaluateSpeciesAssigner(speciesAssigner, getTrainingData(hpoInstance, true, true).stream().map(GeneDocument::new).collect(Collectors.toList()), parameterMap);
                        String modelBaseNameWithDev = "sa-final-model-" + algorithm + "-" + runId + "-" + df.format(evalResultsWithDev.getOverallResult().getMicroFMeasureMentionWise());
                        // trainWithDev is true here, so the reload check evaluates the same
                        // training-with-dev documents that produced evalResultsWithDev instead of
                        // the instance's documents.
                        saveModelAndReevaluate(hpoInstance, (MLSpeciesAssigner) speciesAssigner, parameterMap, evalResultsWithDev, trainWithDev, modelBaseNameWithDev);
                    } catch (SpeciesAssignmentException e) {
                        // The stack trace is printed and the method goes on, so a failed
                        // retraining still returns the first result.
                        e.printStackTrace();
                    }
                }
            }
            return evalResult;
        } catch (SpeciesAssignmentException e) {
            throw new HpoException(e);
        }
    }

    /**
     * Saves the assigner's model to modelBaseName plus ".mod", loads that file into a new assigner
     * from the injector and repeats the evaluation to compare with evalResult. A failed save is
     * only logged, and the reload check still runs on whatever the file holds.
     */
    public void saveModelAndReevaluate(HpoInstance hpoInstance, MLSpeciesAssigner speciesAssigner, Parameters parameterMap, EntityEvaluationResults evalResult, boolean trainWithDev, String modelBaseName) {
        File modelPath = new File(modelBaseName + ".mod");
        log.info("Saving ML species assignment model to {}", modelPath);
        try {
            speciesAssigner.saveModel(modelPath, parameterMap);
        } catch (IOException e) {
            // Don't throw error, continue test evaluation (storing scores it still better than not doing that)
            log.error("Could not save the ML assignment model.", e);
        }

        // Do some sanity checks:
        // 1) Load the model from the saved file into a new assigner, do the evaluation again and compare the result to the original result
        log.info("Checking saved model by loading a new species assigner from it and redoing the evaluation.");
        // Uses the documents evalResult was computed on: the training data with dev set when
        // trainWithDev is set, otherwise the instance's documents.
        List<GeneDocument> copies = trainWithDev ? getTrainingData(hpoInstance, true, true) : getDocuments4Instance(hpoInstance);
        // Copied again because evaluation overwrites taxonomy IDs and removes species candidates
        // in the documents it processes.
        copies = copies.stream().map(GeneDocument::new).collect(Collectors.toList());
        evalWithSavedModel(modelPath, parameterMap, copies, evalResult);

    }

    /**
     * Trains a model for the instance: each training document is copied, given species hints and
     * run through assign(), which leaves feature instances on its gene mentions; all instances are
     * collected into one list and handed to train(), whose result is returned. The classifier or
     * ranker and scaling values that the map holds afterwards are wrapped in a CachedModel.
     */
    private AlphabetCarrying trainMlModel(HpoInstance si, GeneSpeciesAssigner speciesAssigner, boolean trainWithDev, int seed, int resourceBudget, int maxResourceBudget, Parameters parameterMap) throws HpoException {
        try {
            // Defaults to false when absent; the flag selects the training documents below and is
            // the first part of the key.
            boolean useAllActiveCorporaForTraining = parameterMap.getBoolean(Configuration.dot("species_assignment", "ml", "use_all_corpus_trainsplits"), false);
            // trainWithDev and the resource budget relative to its maximum decide which and how
            // many documents are returned.
            List<GeneDocument> trainPartition = getTrainingData4Budget4Instance(si, trainWithDev, useAllActiveCorporaForTraining, resourceBudget, maxResourceBudget);

            // Build a key from the training documents and all model-related parameters.
            // Adding the sorted doc IDs should already suffice as separation criterion but to be really sure we
            // include all of the document entities in the key.
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(useAllActiveCorporaForTraining);
            // Documents are sorted by ID so the key text does not depend on partition order; each
            // contributes its ID, gene mention texts, all species mention candidate texts and MeSH
            // candidates.
            Stream<String> documentEntitiesKey = trainPartition.stream().sorted(Comparator.comparing(GeneDocument::getId)).flatMap(doc -> Stream.concat(Stream.of(doc.getId()), Stream.concat(Stream.concat(doc.getGenes().map(GeneMention::getText), doc.getSpecies().getAllMentionCandidates().values().stream().map(SpeciesMention::getText)), doc.getSpecies().getMeshCandidates().stream())));
            documentEntitiesKey.forEach(keyBuilder::append);
            keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "standardize_features")));
            keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "minmax_scale_features")));

            HpoSpeciesOptimizationRoute.parameters4model.stream().map(parameterMap::get).forEach(keyBuilder::append);

            // The scope weights, frequency norm and title and text weights are appended once more
            // when the document-level taxonomy score feature is on.
            if (parameterMap.getBoolean(Configuration.dot("species_assignment", "ml", "use_docleveltax_score_feature"))) {
                keyBuilder.append(parameterMap.get(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_DOCUMENT));
                keyBuilder.append(parameterMap.get(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_SENTENCE));
                keyBuilder.append(parameterMap.get(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_MESH));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "tax_frequency_norm")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "weights.title")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "weights.text")));
            }
            // The ranking and SVM model parameters are not part of parameters4model, so they are added here
            if (parameterMap.getString(Configuration.dot("species_assignment", "ml", "algorithm")).equals("ltr")) {
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "ltr.k")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "ltr.algorithm")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "ltr.metric")));
            }
            if (parameterMap.getString(Configuration.dot("species_assignment", "ml", "algorithm")).equals("svm")) {
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.type")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.c")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.kerneltype")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.gamma")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.coef0")));
                keyBuilder.append(parameterMap.get(Configuration.dot("species_assignment", "ml", "svm.degree")));
            }

            CachedModel cachedModel = null;
            AlphabetCarrying model;
            if (cachedModel == null) {
                log.info("Creating features on the training split corresponding to HPO instance {}", si);
                log.debug("Using all active corpora for training: {}", useAllActiveCorporaForTraining);
                // The gene count streams over every training document, so it is computed only when
                // debug logging is enabled.
                if (log.isDebugEnabled())
                    log.debug("Received {} documents for training containing {} gene mentions.", trainPartition.size(), trainPartition.stream().flatMap(GeneDocument::getGenes).count());
                InstanceList trainingInstances = null;
                for (GeneDocument trainDoc : trainPartition) {
                    // Copying is major overhead here and we need the copies only in cases of MLSpeciesAssignmnt. However, setting the species
                    // hints changes some lists in the document which is bad for the species copies made in assign() - these lists would be overwritten by
                    // setSpeciesHints(), discarding some information.
                    GeneDocument copy = new GeneDocument(trainDoc);
                    // Hints are set on the copy before assign(), so the original training document
                    // keeps its lists unchanged.
                    speciesAssigner.setSpeciesHints(parameterMap, copy);
                    // Creating the instance lists for training and testing
                    // Note that this calls species assignment as it is needed by MLAssigner to create the features.
                    speciesAssigner.assign(copy, parameterMap);
                    // After each document, every parameter tracked under the MLSpeciesAssigner
                    // name must be in parameters4model; any other tracked setting aborts training
                    // with an IllegalStateException that names it.
                    Collection<String> trackedParameters = parameterMap.getTrackedParameters(MLSpeciesAssigner.class.getSimpleName());
                    List<String> unaccountedParameters = trackedParameters.stream().filter(p -> !HpoSpeciesOptimizationRoute.parameters4model.contains(p)).collect(Collectors.toList());
                    if (!unaccountedParameters.isEmpty())
                        throw new IllegalStateException("The cache key used to cache species assignment models does not include the following configuration settings tracked in the training method: " + unaccountedParameters);

                    // Add the training instances to all previous ones. This is basically the corpus-wide training data, just small
                    // number of documents.
                    Optional<InstanceList> anyInstanceList = copy.getGenes().map(GeneMention::getInstances).filter(Objects::nonNull).filter(Predicate.not(Collection::isEmpty)).findAny();
                    if (anyInstanceList.isPresent()) {
                        // The collected list is created once, with the pipe of the first non-empty
                        // list found, and that pipe is stored under featurePipe in the map; later
                        // documents add to this same list.
                        if (trainingInstances == null) {
                            trainingInstances = new InstanceList(anyInstanceList.get().getPipe());
                            parameterMap.put("featurePipe", trainingInstances.getPipe());
                        }

                        // Every mention with a non-null list is added, including empty lists,
                        // which add nothing.
                        for (GeneMention gm : copy.getGenesIterable())
                            if (gm.getInstances() != null)
                                trainingInstances.addAll(gm.getInstances());
                    }
                }
                // When no document produced instances, training still goes ahead with a null
                // instance list after this warning.
                if (trainingInstances == null)
                    log.warn("There is no gene with an non-empty instance list.");
                // Reports 0 instances when nothing was collected.
                log.info("Training on training split corresponding to HPO instance {} with {} training instances from {} documents", si, trainingInstances != null ? trainingInstances.size() : 0, trainPartition.size());
                // We only want to track parameter usage during training because evaluation creates many accesses to this parameter map but always calls the methods from AbstractSpeciesAssigner with the same configuration (except
                // for the trained model), i.e., the parameter usage would basically always be identical for each configuration
                parameterMap.startParameterUsageTracking(HpoSpeciesOptimizationRoute.class.getSimpleName());
                // Training reads its settings under the species_assignment.ml prefix and receives
                // the seed.
                model = train(trainingInstances, parameterMap, Configuration.dot("species_assignment", "ml"), seed);
                parameterMap.stopParameterUsageTracking(HpoSpeciesOptimizationRoute.class.getSimpleName());
                // Classifier, ranker and scaling values are read back from the map after train()
                // instead of from its return value.
                AlphabetCarrying classifier = (AlphabetCarrying) parameterMap.getOrDefault(Configuration.dot("species_assignment", "ml", "classifier"), null);
                AlphabetCarrying ranker = (AlphabetCarrying) parameterMap.getOrDefault(Configuration.dot("species_assignment", "ml", "ranker"), null);
                Object minMaxScalingValues = parameterMap.getOrDefault(Configuration.dot("species_assignment", "ml", "minmax_scaling_values"), null);
                Object standardizationValues = parameterMap.getOrDefault(Configuration.dot("species_assignment", "ml", "standardization_values"), null);
                // A classifier wins over a ranker when the map holds both; when it holds neither,
                // the CachedModel gets a null model.
                cachedModel = new CachedModel(classifier != null ? classifier : ranker, minMaxScalingValues, standardizationValues);
            } else {
                model = cachedModel.getModel();
                setPipeServices(model);
                log.debug("Reusing cached model of {} for instance {}.", model.getClass(), si);
                // Make the models available for possible later saving. However, we don't tell the species assigner about it
                // because it has no use for the model since it is the same for the whole evaluation of the new parameters.
                parameterMap.put(Configuration.dot("species_assignment", "ml", model instanceof RankLibRanker ? "ranker" : "classifier"), model);
                if (cachedModel.getMinMaxScalingValues() != null)
                    parameterMap.put(Configuration.dot("species_assignment", "ml", "minmax_scaling_values"), cachedModel.getMinMaxScalingValues());
                if (cachedModel.getStandardizationValues() != null)
                    parameterMap.put(Configuration.dot("species_assignment", "ml", "standardization_values"), cachedModel.getStandardizationValues());
                // Additionally, the parameter list has to contain the used feature pipe, even though it is basically included within the trained model
                parameterMap.put("featurePipe", model instanceof RankLibRanker ? ((RankLibRanker) model).getInstancePipe() : ((Classifier) model).getInstancePipe());
            }
            return model;
        } catch (SpeciesAssignmentException e) {
            throw new HpoException(e);
        }
    }

    /**
     * Looks up getInstancePipe reflectively on a Classifier or RankLibRanker model and hands
     * services from the injector to the pipes that need them. A model of any other type leaves the
     * getter null and nothing is wired; a missing getter raises HpoException, while a failed
     * invocation is only logged.
     */
    private void setPipeServices(AlphabetCarrying model) throws HpoException {
        Method instancePipeGetter = null;
        SerialPipes instancePipe = null;
        try {
            if (model instanceof Classifier)
                instancePipeGetter = Classifier.class.getMethod("getInstancePipe");
            else if (model instanceof RankLibRanker)
                instancePipeGetter = RankLibRanker.class.getMethod("getInstancePipe");
        } catch (NoSuchMethodException e) {
            log.error("Could not access the instancePipe getter of {}", model);
            throw new HpoException(e);
        }
        if (instancePipeGetter != null)
            try {
                // The instance pipe is cast to SerialPipes so that its member pipes can be walked.
                instancePipe = (SerialPipes) instancePipeGetter.invoke(model);
            } catch (IllegalAccessException | InvocationTargetException e) {
                log.error("Could not invoke the instancePipe getter on {}", model);
            }
        if (instancePipe != null) {
            // Only SpeciesAPrioriScorePipe and SpeciesCandidates2TokenPipe members receive
            // services; the a-priori pipe gets document scoring and synonym co-occurrence, the
            // token pipe the instance tools, and other pipes are left as they are.
            for (Pipe p : instancePipe.pipes()) {
                if (p instanceof SpeciesAPrioriScorePipe) {
                    SpeciesDocumentScoringService documentScoringService = injector.getInstance(SpeciesDocumentScoringService.class);
                    SynonymSpeciesCooccurrenceService synonymSpeciesCooccurrenceService = injector.getInstance(SynonymSpeciesCooccurrenceService.class);
                    ((SpeciesAPrioriScorePipe) p).setDocumentScoringService(documentScoringService);
                    ((SpeciesAPrioriScorePipe) p).setSpeciesCooccurrenceService(synonymSpeciesCooccurrenceService);
                }
                else if (p instanceof SpeciesCandidates2TokenPipe) {
                    SpeciesInstanceTools instanceTools = injector.getInstance(SpeciesInstanceTools.class);
                    ((SpeciesCandidates2TokenPipe) p).setSpeciesInstanceTools(instanceTools);
                }
            }
        }
    }

    /**
     * Removes male and female species candidates from each document's title and text, clears
     * earlier taxonomy IDs, runs the assigner and collects gold and predicted entries, then
     * evaluates all documents together. The documents passed in are modified, so callers pass
     * copies.
     */
    public EntityEvaluationResults evaluateSpeciesAssigner(GeneSpeciesAssigner speciesAssigner, List<GeneDocument> copies, Parameters parameterMap) throws SpeciesAssignmentException {
        log.info("Evaluating previously trained species assignment model on {} documents.", copies.size());
        SpeciesAssignmentFilter assignmentFilter = injector.getInstance(SpeciesAssignmentFilter.class);
        EvaluationData goldData = new EvaluationData();
        EvaluationData predData = new EvaluationData();
        new AhoCorasickOptimized("mammal", "mammals", "mammalian");
        for (GeneDocument copy : copies) {
            // remove "male"/"female" species candidates from title and text
            Iterator<SpeciesMention> it = copy.getSpecies().getTitleCandidates().values().iterator();
            while (it.hasNext()) {
                SpeciesMention sm = it.next();
                // The lower-cased text must match as a whole, so male, males, female and females
                // are removed, while e.g. "female mice" stays.
                if (sm.getText().toLowerCase().matches("(fe)?males?")) {
                    it.remove();
                }
            }
            // Text candidates are filtered the same way as title candidates.
            it = copy.getSpecies().getTextCandidates().values().iterator();
            while (it.hasNext()) {
                SpeciesMention sm = it.next();
                if (sm.getText().toLowerCase().matches("(fe)?males?")) {
                    it.remove();
                }
            }


            // The gene objects should supposedly not have taxonomy IDs yet but they might still have them from a
            // previous assignment. So, remove them before processing.
            copy.getGenes().forEach(gm -> gm.setTaxonomyIds(Collections.emptyList()));
            // Assignment writes the taxonomy IDs onto the gene mentions that are read below as
            // predictions.
            speciesAssigner.assign(copy, parameterMap);
            // Gold entries are mention-level, with offsets and text, only when the document has
            // gold offsets that were not inferred; otherwise each gold taxonomy ID becomes one
            // entry with just the document ID.
            if (copy.isGoldHasOffsets() && !copy.isGoldOffsetsInferred())
                copy.getGoldGenes().values().stream().flatMap(Collection::stream).flatMap(gm -> gm.getTaxonomyIds().stream().map(id -> new EvaluationDataEntry(gm.getDocId(), id, gm.getBegin(), gm.getEnd(), gm.getText()))).forEach(goldData::add);
            else
                copy.getGoldTaxonomyIds().stream().map(id -> new EvaluationDataEntry(copy.getId(), id)).forEach(goldData::add);
            // Every predicted ID becomes a mention-level entry; before that, 559292 is replaced by
            // 4932 and 8355 by 8364, so predictions of the first IDs are scored as the second.
            copy.getGenes().flatMap(gm -> gm.getTaxonomyIds().stream().map(id -> id.equals("559292") ? "4932" : id).map(id -> id.equals("8355") ? "8364" : id).map(id -> new EvaluationDataEntry(gm.getDocId(), id, gm.getBegin(), gm.getEnd(), gm.getText()))).forEach(predData::add);
        }
        // Warns about parameters tracked during training that neither parameter list covers.
        printUnaccountedParameters(parameterMap);
        log.debug("Evaluating on {} gold and {} test instances.", goldData.size(), predData.size());
        // Gold and predicted entries are compared with the label grouping set in the constructor.
        EntityEvaluationResults evalResult = entityEvaluator.evaluate(goldData, predData);
        log.info("Evaluation done.");
        return evalResult;
    }

    /**
     * Computes the tracked parameters minus the union of both parameter lists; e.g. a tracked
     * species_assignment.ml.svm.c is in the second list and gives no warning, while a tracked
     * setting found in neither list is logged.
     */
    private void printUnaccountedParameters(Parameters parameterMap) {
        Collection<String> trackedParameters = parameterMap.getTrackedParameters(HpoSpeciesOptimizationRoute.class.getSimpleName());
        // A tracked collection that is not already a Set is copied into a HashSet, because
        // Sets.difference takes sets.
        Sets.SetView<String> unaccountedParameters = Sets.difference(trackedParameters instanceof Set ? (Set<String>) trackedParameters : new HashSet<>(trackedParameters), Sets.union(HpoSpeciesOptimizationRoute.parameters4model.stream().collect(Collectors.toSet()), HpoSpeciesOptimizationRoute.parameters4modelNoMissingReport));
        if (!unaccountedParameters.isEmpty())
            log.warn("Unaccounted parameters for model caching: " + unaccountedParameters);
    }

    /**
     * Loads the saved model into an MLSpeciesAssigner from the injector, evaluates the given
     * copies and warns when the mention-wise micro F-score differs from the original by more than
     * 0.001; e.g. 0.8123 against 0.8140 differs by 0.0017 and is reported. A
     * SpeciesAssignmentException is rethrown wrapped in SpeciesAssignmentRuntimeException.
     */
    private void evalWithSavedModel(File modelPath, Parameters parameterMap, List<GeneDocument> copies, EntityEvaluationResults evalResult) {
        try {
            MLSpeciesAssigner speciesAssigner = injector.getInstance(MLSpeciesAssigner.class);
            speciesAssigner.loadModel(modelPath);
            EntityEvaluationResults repeatedEvalResult = evaluateSpeciesAssigner(speciesAssigner, copies, parameterMap);
            // Only the mention-wise micro F-score is compared; other figures of the two results
            // may differ without a warning.
            log.info("Reloaded the saved assignment model from {} and got a micro FScore of {}", modelPath, repeatedEvalResult.getOverallResult().getMicroFMeasureMentionWise());
            if (Math.abs(repeatedEvalResult.getOverallResult().getMicroFMeasureMentionWise() - evalResult.getOverallResult().getMicroFMeasureMentionWise()) > 0.001) {
                log.warn("The evaluation result of the reloaded model differs from the original evaluation result. Reloaded: {}; original: {}", repeatedEvalResult.getOverallResult().getMicroFMeasureMentionWise(), evalResult.getOverallResult().getMicroFMeasureMentionWise());
            }
        } catch (SpeciesAssignmentException e) {
            log.error("Could not reload the saved model and do species assignment with it.");
            throw new SpeciesAssignmentRuntimeException(e);
        }
    }

    @NotNull
    public GeneSpeciesAssigner getSpeciesAssigner(Map<String, Object> parameterMap) {
        Class<?> speciesAssignerClass;
        try {
            speciesAssignerClass = Class.forName(Objects.requireNonNull((String) parameterMap.get("species_assigner")));
            return (GeneSpeciesAssigner) injector.getInstance(speciesAssignerClass);
        } catch (ClassNotFoundException e) {
            throw new SpeciesAssignmentRuntimeException(e);
        }
    }

    /**
     * Installs the model as classifier or ranker by its type and stops the growth of its instance
     * pipe's alphabet, so features unseen in training are not added during evaluation; a model of
     * neither type, null included, is ignored.
     */
    public void setModelToMLSpeciesAssigner(MLSpeciesAssigner speciesAssigner, AlphabetCarrying mlModel) {
        if (mlModel instanceof Classifier) {
            speciesAssigner.setClassifier((Classifier) mlModel);
            ((Classifier) mlModel).getInstancePipe().getAlphabet().stopGrowth();
        } else if (mlModel instanceof RankLibRanker) {
            speciesAssigner.setRanker((RankLibRanker) mlModel);
            ((RankLibRanker) mlModel).getInstancePipe().getAlphabet().stopGrowth();
        }
    }

    /**
     * Runs one configuration evaluation: chooses the assigner, trains it when an ML algorithm is
     * configured, evaluates it and stores the negated F-score in resultScore. It extends Thread
     * but is submitted to the executor as a task, so run() executes on a pool thread and the name
     * set here is not that thread's name.
     */
    private class ScoreCalculationWorker extends Thread implements Serializable {
        @Serial
        private static final long serialVersionUID = 295952L;
        private final HpoInstance hpoInstance;
        private final Parameters parameterMap;
        private final int seed;
        private final int resourceBudget;
        private final int maxResourceBudget;
        private final int runId;
        /**
         * Stays "ERROR" until run() finishes evaluation, which is what calculateScore returns
         * after a timeout; a failure replaces it with "ERROR: " and the message.
         */
        private String resultScore = "ERROR";

        public ScoreCalculationWorker(HpoInstance hpoInstance, Parameters parameterMap, int seed, int resourceBudget,
                                      int maxResourceBudget, int runId) {
            this.hpoInstance = hpoInstance;
            this.parameterMap = parameterMap;
            this.seed = seed;
            this.resourceBudget = resourceBudget;
            this.maxResourceBudget = maxResourceBudget;
            this.runId = runId;
            setName("Species_" + hpoInstance.toString());
        }

        @Override
        public void run() {
            try {
                // Get the configured species assigner class.
                GeneSpeciesAssigner speciesAssigner = getSpeciesAssigner(parameterMap);

                // If the species assignment path needs a model, make sure it is trained.
                String mlAlgorithmKey = Configuration.dot("species_assignment", "ml", "algorithm");
                // The ML path is taken only when the algorithm key is present with value svm,
                // maxent or ltr; any other value uses the assigner without training.
                if (parameterMap.containsKey(mlAlgorithmKey) && Set.of("svm", "maxent", "ltr").contains(parameterMap.get(mlAlgorithmKey))) {
                    if (speciesAssigner instanceof MLSpeciesAssigner) {
                        try {
                            ((MLSpeciesAssigner) speciesAssigner).setInstanceTools(injector.getInstance(SpeciesInstanceTools.class));
                            ((MLSpeciesAssigner) speciesAssigner).setFeatureNormalization(new FeatureNormalization(Configuration.dot("species_assignment", "ml")));
                            AlphabetCarrying mlModel = trainMlModel(hpoInstance, speciesAssigner, false, seed, resourceBudget, maxResourceBudget, parameterMap);
                            setModelToMLSpeciesAssigner((MLSpeciesAssigner) speciesAssigner, mlModel);
                        } catch (HpoException e) {
                            log.error("Error while training an ML model: ", e);
                            // Rethrown after logging, so the outer handler stores an error score.
                            throw e;
                        }
                    } else {
                        // An ML algorithm combined with a non-ML assigner class ends here; the
                        // outer catch turns this into an error score.
                        throw new IllegalArgumentException("The machine learning algorithm " + parameterMap.get(mlAlgorithmKey) + " is configured for use but the configured species assignment class " + speciesAssigner.getClass().getCanonicalName() + " is not not ML-based.");
                    }
                }

                // Skipped when the interrupt flag is set after training, which leaves resultScore
                // at "ERROR".
                if (!isInterrupted()) {
                    // trainWithDev is always true here, so on TRAIN splits evaluate also retrains
                    // with the dev set.
                    EntityEvaluationResults evaluate = evaluate(hpoInstance, speciesAssigner, true, seed, runId, resourceBudget, maxResourceBudget, parameterMap);
                    EntityEvaluationResult overallResult = evaluate.getOverallResult();
                    // Recall, precision and F-score are taken mention-wise in MENTION evaluation
                    // mode and document-wise otherwise.
                    double recall = overallResult.getEvaluationMode() == EvaluationMode.MENTION ? overallResult.getMicroRecallMentionWise() : overallResult.getMicroRecallDocWise();
                    double precision = overallResult.getEvaluationMode() == EvaluationMode.MENTION ? overallResult.getMicroPrecisionMentionWise() : overallResult.getMicroPrecisionDocWise();
                    double fscore = overallResult.getEvaluationMode() == EvaluationMode.MENTION ? overallResult.getMicroFMeasureMentionWise() : overallResult.getMicroFMeasureDocWise();
                    // The TP, FP and FN sums are mention-wise even when the scores above are
                    // document-wise.
                    if (log.isDebugEnabled())
                        log.debug("Error statistics [TP / FP / FN]: {} / {} / {}", overallResult.getSumTpMentionWise(), overallResult.getSumFpMentionWise(), overallResult.getSumFnMentionWise());
                    log.info("Got [R/P/F] {} / {} / {} for {} ({} level)", recall, precision, fscore, hpoInstance, overallResult.getEvaluationMode());
                    // Scores below 0.0001 are treated as zero and log the full configuration.
                    if (fscore < 0.0001) {
                        log.warn("Got null score. Configuration was:\n{}", parameterMap);
                    }
                    // The resulting score is the negated micro F-score so that a lower score is better.
                    resultScore = String.valueOf(fscore * -1);
                }
            } catch (Throwable e) {
                // Any Throwable, errors included, sets an error score before being rethrown
                // wrapped, which makes the future fail with an ExecutionException in
                // calculateScore.
                resultScore = "ERROR: " + e.getMessage();
                throw new SpeciesAssignmentRuntimeException(e);
            }
        }

        public String getResultScore() {
            return resultScore;
        }
    }
}
