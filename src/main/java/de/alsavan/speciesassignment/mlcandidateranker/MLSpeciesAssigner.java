package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.classify.Classification;
import cc.mallet.classify.Classifier;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.GeneCandidateRetrievalException;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSet;
import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;
import de.alsavan.geneexpbase.genemodel.MentionMappingResult;
import de.alsavan.java.utilities.FileUtilities;
import de.alsavan.ml.RankLibRanker;
import de.alsavan.speciesassignment.GeneSpeciesAssigner;
import de.alsavan.speciesassignment.SpeciesAssignmentException;
import de.alsavan.speciesassignment.SpeciesAssignmentRuntimeException;
import de.alsavan.speciesassignment.candidateretrieval.CandidateSetterForSpeciesTagger;
import de.alsavan.speciesassignment.cooccurrence.SingularToSetInference;
import de.alsavan.speciesassignment.services.SpeciesAssignmentSentenceSmoothing;
import de.alsavan.speciesassignment.services.SpeciesHintSetter;
import de.alsavan.speciesassignment.spi.SpeciesAssignmentFilter;
import de.alsavan.speciesassignment.spi.SpeciesAssignmentSmoothing;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SpeciesReferenceMapper;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assigns a species ID to gene occurrences using machine learning
 */
public class MLSpeciesAssigner implements GeneSpeciesAssigner {

    private static final Logger log = LoggerFactory.getLogger(MLSpeciesAssigner.class);

    private final CandidateSetterForSpeciesTagger candidateSetterForSpeciesTagger;
    private final SingularToSetInference toSetInference;
    private final SpeciesAssignmentSmoothing assignmentSmoothing;
    private final SynonymSpeciesCooccurrenceService synonymSpeciesCooccurrenceService;
    private final SpeciesDocumentScoringService speciesDocumentScoringService;
    private final SpeciesAssignmentFilter speciesAssignmentFilter;
    private final SpeciesReferenceMapper speciesReferenceMapper;
    private final Configuration configuration;
    private Classifier classifier;
    private RankLibRanker ranker;
    private final QueryGenerator queryGenerator;
    private SpeciesInstanceTools instanceTools;
    private FeatureNormalization featureNormalization;
    private Pipe instancePipe;

    @Inject
    public MLSpeciesAssigner(@Nullable @Named("mlSpeciesAssignerModelFile") File modelFile,
                             CandidateSetterForSpeciesTagger candidateSetterForSpeciesTagger,
                             QueryGenerator queryGenerator,
                             SpeciesInstanceTools speciesInstanceTools, SingularToSetInference toSetInference,
                             SpeciesAssignmentSentenceSmoothing assignmentSmoothing,
                             SynonymSpeciesCooccurrenceService synonymSpeciesCooccurrenceService,
                             SpeciesDocumentScoringService speciesDocumentScoringService,
                             SpeciesAssignmentFilter speciesAssignmentFilter,
                             SpeciesReferenceMapper speciesReferenceMapper,
                             Configuration configuration) throws SpeciesAssignmentException {
        this.candidateSetterForSpeciesTagger = candidateSetterForSpeciesTagger;
        this.queryGenerator = queryGenerator;
        this.instanceTools = speciesInstanceTools;
        this.toSetInference = toSetInference;
        this.assignmentSmoothing = assignmentSmoothing;
        this.synonymSpeciesCooccurrenceService = synonymSpeciesCooccurrenceService;
        this.speciesDocumentScoringService = speciesDocumentScoringService;
        this.speciesAssignmentFilter = speciesAssignmentFilter;
        this.speciesReferenceMapper = speciesReferenceMapper;
        this.configuration = configuration;
        // The model is optional. Without one, assign only builds the feature instances and scores
        // nothing until loadModel, setClassifier or setRanker supplies a model.
        if (modelFile != null)
            loadModel(modelFile);
    }

    /**
     * <p>Setter for the field <code>classifier</code>.</p>
     *
     * @param classifier a {@link cc.mallet.classify.Classifier} object
     */
    public void setClassifier(Classifier classifier) {
        this.classifier = classifier;
    }

    /**
     * <p>loadModel.</p>
     *
     * @param inputFile a {@link java.io.File} object
     */
    public void loadModel(File inputFile) throws SpeciesAssignmentException {
        log.debug("Loading species assignment model from {}", inputFile);
        // Every failure, including a stream or format error, is logged and wrapped in
        // SpeciesAssignmentException.
        try (BufferedInputStream input = FileUtilities.getInputStreamFromFile(inputFile)) {
            loadModel(input);
        } catch (Exception e) {
            log.error("Could not load model from {}", inputFile, e);
            throw new SpeciesAssignmentException(e);
        }
    }

    /**
     * <p>loadModel.</p>
     *
     * @param input a {@link java.io.InputStream} object
     * @throws java.io.IOException                            if any.
     * @throws java.lang.ClassNotFoundException               if any.
     * @throws de.alsavan.speciesassignment.SpeciesAssignmentException if any.
     */
    public void loadModel(InputStream input) throws IOException, ClassNotFoundException, SpeciesAssignmentException {
        // The stream must hold exactly two objects in this order: the model (a Classifier, or
        // otherwise taken as a RankLibRanker, so any other type fails the cast) and then the
        // FeatureNormalization. This is the order saveModel writes.
        try (ObjectInputStream ois = new ObjectInputStream(input)) {
            Object model = ois.readObject();
            if (model instanceof Classifier) {
                classifier = (Classifier) model;
                instancePipe = classifier.getInstancePipe();
            } else {
                ranker = (RankLibRanker) model;
                instancePipe = ranker.getInstancePipe();
            }
            featureNormalization = (FeatureNormalization) ois.readObject();
        } catch (Exception e) {
            log.error("Exception occurred while trying to load species assignment model", e);
            throw e;
        }
        // The services are injected into the pipe before any instances are built with it, so the
        // loaded pipe can compute its features.
        instanceTools.injectServices(instancePipe);
        // Freezing the data alphabet keeps features first seen at prediction time from getting new
        // indices that the trained model has no weights for.
        instancePipe.getDataAlphabet().stopGrowth();
    }

    /**
     * <p>saveModel.</p>
     *
     * @param outputFile a {@link java.io.File} object
     * @param parameterMap a {@link de.alsavan.geneexpbase.configuration.Parameters} object
     * @throws java.io.IOException if any.
     */
    public void saveModel(File outputFile, Parameters parameterMap) throws IOException {
        try (BufferedOutputStream output = FileUtilities.getOutputStreamToFile(outputFile)) {
            saveModel(output, parameterMap);
        }
    }

    /**
     * <p>saveModel.</p>
     *
     * @param output a {@link java.io.OutputStream} object
     * @param parameterMap a {@link de.alsavan.geneexpbase.configuration.Parameters} object
     * @throws java.io.IOException if any.
     */
    public void saveModel(OutputStream output, Parameters parameterMap) throws IOException {
        // The write order of model first and normalization second has to stay in step with
        // loadModel, which reads them back in that order.
        try (ObjectOutputStream oos = new ObjectOutputStream(output)) {
            if (classifier != null)
                oos.writeObject(classifier);
            if (ranker != null)
                oos.writeObject(ranker);
            oos.writeObject(featureNormalization);
        }
    }

    /**
     * <p>Setter for the field <code>instanceTools</code>.</p>
     *
     * @param instanceTools a {@link de.alsavan.speciesassignment.mlcandidateranker.SpeciesInstanceTools} object
     */
    public void setInstanceTools(SpeciesInstanceTools instanceTools) {
        this.instanceTools = instanceTools;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void assign(GeneDocument document, Parameters parameterMap) throws SpeciesAssignmentException {
        assign(document, null, null, parameterMap);
    }

    /** {@inheritDoc} */
    @Override
    public void setSpeciesHints(GeneMention gm, Parameters parameterMap) {
        // The mapping result must exist before the unrestricted candidates are stored on it.
        if (gm.getMentionMappingResult() == null)
            gm.setMentionMappingResult(new MentionMappingResult(gm));
        final CandidateRetrieval candidateRetrieval = candidateSetterForSpeciesTagger.getCandidateRetrieval();
        // The empty list means candidates are retrieved without any taxonomy restriction.
        gm.getMentionMappingResult().candidatesNoTaxRestriction = candidateRetrieval.getCandidates(gm, Collections.emptyList(), queryGenerator);
        SpeciesHintSetter.setSpeciesHints(gm, parameterMap);
    }

    /** {@inheritDoc} */
    @Override
    public void shutdown() {
    }

    /** {@inheritDoc} */
    @Override
    public void assign(GeneDocument document) {
        try {
            assign(document, null);
        } catch (SpeciesAssignmentException e) {
            // The checked exception is wrapped because this overload cannot declare it.
            throw new SpeciesAssignmentRuntimeException(e);
        }
    }

    /**
     * <p>Setter for the field <code>featureNormalization</code>.</p>
     *
     * @param featureNormalization a {@link de.alsavan.speciesassignment.mlcandidateranker.FeatureNormalization} object
     */
    public void setFeatureNormalization(FeatureNormalization featureNormalization) {
        this.featureNormalization = featureNormalization;
    }

    /**
     * Assigns species IDs to the gene mentions of this document.
     *
     * @param document                 A gene document with already selected genes and added species candidates to the genes.
     * @param classificationMap        May be null. A map that the classification results are put in that are computed by
     *                                 the classifier.
     * @param instanceListMap          May be null. A map from the offsets of the gene mentions to the gene mentions whose
     *                                 instances were classified.
     * @param parameterMap             Contains configuration options for the assignment. If null, the settings of the
     *                                 injected configuration are used.
     * @throws de.alsavan.speciesassignment.SpeciesAssignmentException if candidate retrieval fails.
     */
    public void assign(GeneDocument document, @Nullable Map<Range<Integer>, List<Classification>> classificationMap, @Deprecated @Nullable Map<Range<Integer>, GeneMention> instanceListMap, Parameters parameterMap) throws SpeciesAssignmentException {
        try {
            final Parameters effectiveParameters = parameterMap != null ? parameterMap : new Parameters(configuration);
            // Species hints are set here unless the caller has set them, as the rule-based assigners do.
            if (!document.hasState(GeneDocument.State.SPECIES_CANDIDATES_ASSIGNED))
                setSpeciesHints(effectiveParameters, document);
            // Species candidates may already be set. These need to be used here, too, if available
            if (!document.hasState(GeneDocument.State.SYNONYM_CANDIDATES_ASSIGNED))
                candidateSetterForSpeciesTagger.setCandidates(document, effectiveParameters);

            // All four states must hold here, whether they were set by the call above or earlier.
            document.expectState(EnumSet.of(GeneDocument.State.GENES_SELECTED, GeneDocument.State.SPECIES_CANDIDATES_ASSIGNED, GeneDocument.State.SYNONYM_CANDIDATES_ASSIGNED, GeneDocument.State.REFERENCE_SPECIES_ADDED));
            // Filtering runs first, so only the remaining occurrences are added as references
            // below.
            speciesAssignmentFilter.filterAssignments(document);

            // add the final tax2occurrences.keySet() as references as far as they weren't added yet
            document.getGenes().map(GeneMention::getTaxonomyOccurrences).forEach(speciesReferenceMapper::addReferences);

            // Prediction mode depends only on whether a model is present. Without one, only the
            // instances are created, for example as training features.
            boolean predictionMode = classifier != null || ranker != null;

            final String mlAlgorithmKey = Configuration.dot("species_assignment", "ml", "algorithm");

            // A pipe that came with a loaded model takes priority over the featurePipe parameter.
            Pipe featurePipe = instancePipe != null ? instancePipe : (Pipe) effectiveParameters.getOrDefault("featurePipe", null);

            // Usage tracking only covers the instance creation between start and stop.
            if (parameterMap != null)
                parameterMap.startParameterUsageTracking(MLSpeciesAssigner.class.getSimpleName());


            InstanceList instances;
            // The svm, maxent and ltr settings all build instances the same way. Any other value
            // is rejected.
            if (Set.of("svm", "maxent").contains(effectiveParameters.get(mlAlgorithmKey)))
                instances = instanceTools.createInstanceListsForMaxEntPerGeneMention(document, featurePipe, effectiveParameters);
            else if (effectiveParameters.get(mlAlgorithmKey).equals("ltr"))
                instances = instanceTools.createInstanceListsForMaxEntPerGeneMention(document, featurePipe, effectiveParameters);
            else
                throw new IllegalArgumentException("Unsupported machine learning method " + effectiveParameters.get(mlAlgorithmKey));

            if (parameterMap != null)
                parameterMap.stopParameterUsageTracking(MLSpeciesAssigner.class.getSimpleName());

            if (predictionMode) {
                // The assert only runs with assertions enabled. Otherwise a missing normalization
                // fails at the next line.
                assert featureNormalization != null: "Feature normalization function is not set";
                // Normalization has to happen before scoring so the model sees features scaled
                // like those it was trained on.
                featureNormalization.applyFeatureNormalization(instances, effectiveParameters);
                assignWithTrainedModel(document, classificationMap, instanceListMap, effectiveParameters);
                // The a-priori set inference takes precedence. The gene set score delegation only
                // runs when the a-priori inference is disabled.
                if (effectiveParameters.getBoolean(de.alsavan.speciesassignment.Configuration.PARAM_SYNONYM_APRIORI_INFERENCE_ENABLE))
                    toSetInference.infer(document, effectiveParameters);
                else if (effectiveParameters.getBoolean(de.alsavan.speciesassignment.Configuration.PARAM_ML_TAX_SCORE_INFERENCE_ENABLE))
                    delegateMaxScoreToGeneSets(document);
                if (effectiveParameters.getString(de.alsavan.speciesassignment.Configuration.PARAM_SPECIES_ASSIGNMENT_SMOOTHING).equals("sentencewise"))
                    assignmentSmoothing.smooth(document, effectiveParameters);
            }
            // These states are added in both modes, including when no model is present.
            document.addState(GeneDocument.State.SPECIES_SCORES_ASSIGNED);
            document.addState(GeneDocument.State.SPECIES_ASSIGNED_TO_GENES);
        } catch (GeneCandidateRetrievalException e) {
            throw new SpeciesAssignmentException(e);
        }


    }
    /**
     * Gives every mention of a gene set the taxonomy ID with the highest score summed over the
     * set's members. Example: member A has {t1: 0.6, t2: 0.3} and member B has {t2: 0.5}, so the
     * sums are t1 = 0.6 and t2 = 0.8, and both members get t2.
     */
    private void delegateMaxScoreToGeneSets(GeneDocument document) {
        for (GeneSet gs : document.getGeneSets()) {
            Map<String, Double> taxScoreSums = new HashMap<>();
            for (GeneMention gm : gs) {
                final Map<String, Double> processedTaxonomyScores = gm.getProcessedTaxonomyScores();
                for (String tax : processedTaxonomyScores.keySet()) {
                    taxScoreSums.merge(tax, processedTaxonomyScores.get(tax), Double::sum);
                }
            }
            String bestTax = null;
            // Starting at 0 means only a strictly positive sum can win. A set whose sums are all
            // zero or negative keeps its members' own IDs. On equal sums the HashMap iteration
            // order decides.
            double bestScore = 0;
            for (String tax : taxScoreSums.keySet()) {
                final Double score = taxScoreSums.get(tax);
                if (score > bestScore) {
                    bestScore = score;
                    bestTax = tax;
                }
            }
            if (bestTax != null) {
                for (GeneMention gm : gs) {
                    // A mention with a COMPOUND or SPECIES_PREFIX occurrence keeps its own ID and
                    // does not take the set's ID.
                    if (!gm.getTaxonomyOccurrences().values().contains(GeneSpeciesOccurrence.COMPOUND) && !gm.getTaxonomyOccurrences().values().contains(GeneSpeciesOccurrence.SPECIES_PREFIX))
                        gm.setTaxonomyIds(List.of(bestTax));
                }

            }
        }
    }


    /**
     * Sets the internal taxonomy ID scores of the instances of the corresponding gene to the scores given by
     * the discriminative ML method that has been used to rank the instances. Note that in contrast to the
     * results computed by a classifier, the rank-based computed scores are not probabilities.
     *
     * @param gm
     */
    private void setTaxonomyScoresWithRanker(GeneMention gm) {
        // Every instance source must be a taxonomy ID that has an entry in the mention's taxonomy
        // occurrences, or the lookup below yields null.
        final InstanceList rankedList = ranker.rank(gm.getInstances());
        for (Instance instance : rankedList) {
            final String taxId = (String) instance.getSource();
            double score = (double) instance.getProperty("score");
            // A COMPOUND_PRECED occurrence overrides the ranker score with 1.
            if (!gm.getTaxonomyOccurrences().get(taxId).contains(GeneSpeciesOccurrence.COMPOUND_PRECED))
                gm.setTaxonomyScore(taxId, score);
            else
                gm.setTaxonomyScore(taxId, 1d);
        }
    }

    /**
     * Assigns species IDs to genes using a trained machine learning model.
     *
     * @param document                 A GeneDocument with genes and prepared species candidate instances.
     * @param classificationMap        An map that takes the classification result of the induced machine learning classifier.
     * @param instanceListMap          An map that takes the gene mentions whose instances were classified, keyed by
     *                                 their offsets.
     * @param parameterMap             Assignment parameters
     */
    public void assignWithTrainedModel(GeneDocument document, @Nullable Map<Range<Integer>, List<Classification>> classificationMap, @Deprecated @Nullable Map<Range<Integer>, GeneMention> instanceListMap, Parameters parameterMap) {
        // The document-level scores are computed once per document and shared by every mention in
        // the loop.
        final double acceptanceThreshold = parameterMap.getDouble(de.alsavan.speciesassignment.Configuration.PARAM_SPECIES_ML_ACCEPTANCE_THRESHOLD);
        final Map<String, Double> docLevelTaxScores = speciesDocumentScoringService.computeTaxDocScores(document, parameterMap);
        for (GeneMention gm : document.getGenesIterable()) {
            if (classifier != null)
                setTaxonomyScoresWithClassifier(classificationMap, instanceListMap, gm);
            else if (ranker != null)
                setTaxonomyScoresWithRanker(gm);
            else
                throw new IllegalStateException("Either the classifier or the ranker need not to be null but both are.");

            // We take copies of the original scores to process them.
            gm.setProcessedTaxonomyScores(new HashMap<>(gm.getTaxonomyScores()));
            final Map<String, Double> processedTaxonomyScores = gm.getProcessedTaxonomyScores();
            // Edge and modification cases
            if (parameterMap.getBoolean(de.alsavan.speciesassignment.Configuration.PARAM_SPECIES_REMOVE_TAX_WITHOUT_GENE_CANDIDATES))
                removeTaxonomyCandidatesWithoutGeneCandidates(gm.getMentionMappingResult(), processedTaxonomyScores);

            if (parameterMap.getBoolean(Configuration.dot("species_assignment", "ml", "add_doc_level_apriori_scores"))){
                double docLevelAprioriFactor = parameterMap.getDouble(de.alsavan.speciesassignment.Configuration.PARAM_ML_DOC_LEVEL_APRIORI_FACTOR);
                // The document-level score is only added to taxonomy IDs that still have a
                // processed score, never to new ones. Example: a processed score of 0.4, a
                // document score of 0.5 and a factor of 0.2 give 0.4 + 0.1 = 0.5.
                docLevelTaxScores.keySet().stream().filter(processedTaxonomyScores::containsKey).forEach(tax -> processedTaxonomyScores.merge(tax, docLevelTaxScores.get(tax) * docLevelAprioriFactor, Double::sum));
            }

            // An empty score map has no maximum, so the threshold and fallback step is skipped
            // entirely.
            final OptionalDouble maxScoreOpt = processedTaxonomyScores.values().stream().mapToDouble(Double::valueOf).max();
            maxScoreOpt.ifPresent(max -> {
                if (max < acceptanceThreshold) {
                    // This is the case where we accept a special threshold for the score that is computed by the ML method. If below
                    // that threshold, we return a fallback - if configured. It's possible to not set a fallback algorithm. Then,
                    // the taxonomy ID with the highest score will be returned, regardless how high that score is.
                    final String fallBackTaxId = getFallbackTaxonomyId(document, gm, gm.getTaxonomyScores().keySet(), synonymSpeciesCooccurrenceService, speciesDocumentScoringService, parameterMap);
                    if (fallBackTaxId != null) {
                        gm.setTaxonomyIds(List.of(fallBackTaxId));
                        gm.setTaxonomyCandidates(Set.of(fallBackTaxId));
                        // When a fallback ID is found, the processed scores shrink to that single
                        // ID with score 1, so the best-score search below picks it again.
                        processedTaxonomyScores.clear();
                        gm.setProcessedTaxonomyScore(fallBackTaxId, 1d);
                    }
                }
            });

            // If no fallback ID was found, the highest score wins even when it is below the
            // threshold. If the processed scores are empty, any taxonomy IDs already on the
            // mention are kept.
            if (!processedTaxonomyScores.isEmpty()) {
                // Find the tax ID with the highest associated score. We don't do anything fancy here because we rely on a machine
                // learning method that already did the scoring.
                String bestTax = null;
                // Starting at the lowest finite double lets negative ranker scores still be
                // selected.
                double highestScore = -Double.MAX_VALUE;
                for (String taxId : processedTaxonomyScores.keySet()) {
                    final Double score = processedTaxonomyScores.get(taxId);
                    if (score > highestScore) {
                        highestScore = score;
                        bestTax = taxId;
                    }
                }

                if (bestTax != null) {
                    gm.setTaxonomyIds(List.of(bestTax));
                    gm.setTaxonomyCandidates(Set.of(bestTax));
                }
            }

            // This second fallback passes no candidate IDs. What an empty set means is up to each
            // algorithm; for apriori_doclevel it always yields null.
            if (gm.getTaxonomyIds().isEmpty()) {
                // No taxonomy ID yet; try the fallback algorithm without restricting the candidate taxonomy IDs.
                String fallbackTaxonomyId = getFallbackTaxonomyId(document, gm, Collections.emptySet(), synonymSpeciesCooccurrenceService, speciesDocumentScoringService, parameterMap);
                if (fallbackTaxonomyId != null) {
                    gm.setTaxonomyIds(List.of(fallbackTaxonomyId));
                    gm.setTaxonomyCandidates(Set.of(fallbackTaxonomyId));
                }
            }

            if (gm.getTaxonomyIds().isEmpty()) {
                log.debug("Could not obtain any taxonomy ID for gene mention {} in document {} with acceptance threshold {} and fallback algorithm {}. Setting tax ID 9606",
                        gm, document.getId(), acceptanceThreshold, parameterMap.getString(de.alsavan.speciesassignment.Configuration.PARAM_SPECIES_ML_FALLBACK_ALGORITHM));
                // This is the last resort, so every mention leaves this method with at least one
                // taxonomy ID.
                gm.setTaxonomyIds(List.of("9606"));
                gm.setTaxonomyCandidates(Set.of("9606"));
            }
        }
    }

    private void removeTaxonomyCandidatesWithoutGeneCandidates(MentionMappingResult mmr, Map<String, Double> processedTaxonomyScores) {
        // An ID counts as having no gene candidates when it is missing from tax2originalCandidates
        // or maps to an empty list.
        final List<String> toRemove = processedTaxonomyScores.keySet().stream().filter(tax -> mmr.tax2originalCandidates.getOrDefault(tax, Collections.emptyList()).isEmpty()).collect(Collectors.toList());
        toRemove.forEach(processedTaxonomyScores::remove);
    }

    /**
     * <p>setTaxonomyScoresWithClassifier.</p>
     *
     * @param classificationMap a {@link java.util.Map} object
     * @param instanceListMap a {@link java.util.Map} object
     * @param gm                a {@link GeneMention} object
     */
    public void setTaxonomyScoresWithClassifier(@Nullable Map<Range<Integer>, List<Classification>> classificationMap,
                                                @Deprecated @Nullable Map<Range<Integer>, GeneMention> instanceListMap, GeneMention gm) {
        // The classifications come back in the same order as the mention's instances. Index j
        // below relies on this.
        List<Classification> classifications = classifier.classify(gm.getInstances());
        if (classificationMap != null)
            classificationMap.put(gm.getOffsets(), classifications);
        if (instanceListMap != null)
            instanceListMap.put(gm.getOffsets(), gm);
        for (int j = 0; j < classifications.size(); j++) {
            Classification classification = classifications.get(j);
            Instance instance = gm.getInstances().get(j);
            // The label 1F in the target alphabet marks the positive class. Its rank within the
            // labeling locates that class's probability.
            int posRank = classification.getLabeling().getRank(gm.getInstances().getPipe().getTargetAlphabet().lookupIndex(1F));
            double value = classification.getLabeling().getValueAtRank(posRank);
            String taxId = (String) instance.getSource();
            // A COMPOUND occurrence overrides the classifier probability with 1.
            if (!gm.getTaxonomyOccurrences().get(taxId).contains(GeneSpeciesOccurrence.COMPOUND))
                gm.setTaxonomyScore(taxId, value);
            else
                gm.setTaxonomyScore(taxId, 1d);
        }
    }

    private String getFallbackTaxonomyId(GeneDocument document, GeneMention gm, Set<String> filterTaxIds, SynonymSpeciesCooccurrenceService speciesCooccurrenceService, SpeciesDocumentScoringService documentScoringService, Parameters parameterMap) {
        final String fallbackAlgorithm = parameterMap.getString(de.alsavan.speciesassignment.Configuration.PARAM_SPECIES_ML_FALLBACK_ALGORITHM);
        // An unknown algorithm name falls through to the default case and returns null.
        switch (fallbackAlgorithm) {
            case "apriori_doclevel": {
                final String bestDocumentLevelTaxId = getBestDocumentLevelTaxId(document, documentScoringService, parameterMap, filterTaxIds);
                if (bestDocumentLevelTaxId != null) return bestDocumentLevelTaxId;
                break;
            }
            case "apriori_synlevel": {
                // Get the best synonym-species cooccurrence frequency score as well as the taxonomy IDs to that score. If
                // it is a tie, break it with the configured tie breaker algorithm.
                final Set<Pair<String, Double>> bestAPrioriTaxIdsForBestGeneCandidates = speciesCooccurrenceService.getBestAPrioriTaxIdsForBestGeneCandidates(gm, null, filterTaxIds, parameterMap);
                // Exactly one best pair is returned directly. An empty result, like a tie, goes to
                // the tie breaker.
                if (bestAPrioriTaxIdsForBestGeneCandidates.size() == 1)
                    return bestAPrioriTaxIdsForBestGeneCandidates.iterator().next().getLeft();
                    // If we have a tie here, break it with the tie breaker algorithm.
                else {
                    final String bestTax = applyTaxTieBreaker(document, gm, speciesCooccurrenceService, documentScoringService, parameterMap, bestAPrioriTaxIdsForBestGeneCandidates);
                    if (bestTax != null) return bestTax;
                }
                break;
            }
            case "apriori_all_syn_max": {
                final Optional<Pair<String, Double>> bestDocumentLevelAPrioriTaxId = speciesCooccurrenceService.getBestDocumentLevelAPrioriTaxId(document, filterTaxIds, parameterMap);
                if (bestDocumentLevelAPrioriTaxId.isPresent())
                    return bestDocumentLevelAPrioriTaxId.get().getLeft();
                break;
            }
            default: {
            }
        }
        log.trace("Could not obtain a taxonomy ID by falling back algorithm {} for gene mention {} with candidate taxonomy IDs {} in document {}", fallbackAlgorithm, gm, filterTaxIds, document.getId());
        return null;
    }

    private String applyTaxTieBreaker(GeneDocument document, GeneMention gm, SynonymSpeciesCooccurrenceService speciesCooccurrenceService, SpeciesDocumentScoringService documentScoringService, Parameters parameterMap, Set<Pair<String, Double>> taxIdCandidates) {
        final String tieBreakerAlgorithm = parameterMap.getString(de.alsavan.speciesassignment.Configuration.PARAM_SPECIES_ML_TIE_BREAKER_ALGORITHM);
        // Pair implements Map.Entry, so getKey is the left element, which is the taxonomy ID.
        final Set<String> tiedTaxIds = taxIdCandidates.stream().map(Map.Entry::getKey).collect(Collectors.toSet());
        switch (tieBreakerAlgorithm) {
            case "apriori_synlevel": {
                final Set<Pair<String, Double>> bestAPrioriTaxIdsForBestGeneCandidates = speciesCooccurrenceService.getBestAPrioriTaxIdsForBestGeneCandidates(gm, null, tiedTaxIds, parameterMap);
                // Could be a tie again, but whatever we have to do, we can't do anything better here
                String bestTax = null;
                // Only a strictly positive score wins. A tie remaining among the re-queried IDs
                // goes to whichever comes first in the set's iteration order.
                double bestScore = 0;
                for (Pair<String, Double> pair : bestAPrioriTaxIdsForBestGeneCandidates) {
                    if (pair.getRight() > bestScore) {
                        bestScore = pair.getRight();
                        bestTax = pair.getLeft();
                    }
                }
                // This case returns directly, so a null result here skips the debug log below.
                return bestTax;
            }
            case "apriori_all_syn_max": {
                final Optional<Pair<String, Double>> bestDocumentLevelAPrioriTaxId = speciesCooccurrenceService.getBestDocumentLevelAPrioriTaxId(document, tiedTaxIds, parameterMap);
                if (bestDocumentLevelAPrioriTaxId.isPresent())
                    return bestDocumentLevelAPrioriTaxId.get().getLeft();
                break;
            }
            case "apriori_doclevel": {
                // Use the document-level scores of the tied taxonomy IDs
                final String bestTiedTaxId = getBestDocumentLevelTaxId(document, documentScoringService, parameterMap, tiedTaxIds);
                if (bestTiedTaxId != null) return bestTiedTaxId;
                break;
            }
            default: {
            }
        }
        log.debug("Could not break a taxonomy ID tie with algorithm {} for gene mention {} between the taxonomy IDs {} in document {}", tieBreakerAlgorithm, gm.getText(), tiedTaxIds, document.getId());
        return null;
    }

    @Nullable
    private String getBestDocumentLevelTaxId(GeneDocument document, SpeciesDocumentScoringService documentScoringService, Parameters parameterMap, Set<String> tiedTaxIds) {
        final Map<String, Double> docLevelTaxScores = documentScoringService.computeTaxDocScores(document, parameterMap);
        // Only entries whose ID is in the given set are kept, so an empty set always yields null.
        final List<Map.Entry<String, Double>> tiedTaxonomyScores = docLevelTaxScores.entrySet().stream().filter(e -> tiedTaxIds.contains(e.getKey())).collect(Collectors.toList());
        String bestTiedTaxId = null;
        // Only a strictly positive document score can be chosen. On equal scores the first entry
        // in map order wins.
        double bestScore = 0;
        for (Map.Entry<String, Double> e : tiedTaxonomyScores) {
            if (e.getValue() > bestScore) {
                bestScore = e.getValue();
                bestTiedTaxId = e.getKey();
            }
        }
        return bestTiedTaxId;
    }

    /**
     * <p>Setter for the field <code>ranker</code>.</p>
     *
     * @param ranker a {@link RankLibRanker} object
     */
    public void setRanker(RankLibRanker ranker) {
        this.ranker = ranker;
    }
}
