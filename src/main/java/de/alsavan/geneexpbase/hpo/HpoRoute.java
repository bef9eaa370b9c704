package de.alsavan.geneexpbase.hpo;

import cc.mallet.classify.Classifier;
import cc.mallet.classify.MaxEntTrainer;
import cc.mallet.types.AlphabetCarrying;
import cc.mallet.types.InstanceList;

import com.google.inject.Injector;

import de.alsavan.geneexpbase.GeneExpRuntimeException;
import de.alsavan.geneexpbase.classification.FeatureUtils;
import de.alsavan.geneexpbase.classification.SVMClassifier;
import de.alsavan.geneexpbase.classification.svm.SVMTrainOptions;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.data.DocumentLoader;
import de.alsavan.geneexpbase.data.DocumentLoadingException;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.java.utilities.FileUtilities;
import de.alsavan.ml.RankLibRanker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import spark.Request;
import spark.Response;
import spark.Route;

import static de.alsavan.geneexpbase.configuration.Configuration.dot;

/**
 * <p>
 * A route of the hyper-parameter optimization server. A request is a POST with form parameters:
 * the instance, e.g. <tt>deca-all-testsplit-0</tt>, the instance info and one parameter per setting
 * (a leading "-" of a key is dropped), optionally the seed, the cutoff time in seconds, the resource
 * budget and its maximum, the metric and the run id. The settings of the request, then the entries
 * of the base configuration that the request does not give, form the parameters of the score
 * calculation, whose result is the response.
 * </p>
 * <p>
 * The documents of each corpus are divided into {@link #getNumSplits()} cross-validation
 * partitions and a dev set. The division is saved to a file in the working directory, named after
 * the task and the corpus, and an existing file is reused. Train and test instances are evaluated
 * on their partition, dev instances on the dev set.
 * </p>
 */
public abstract class HpoRoute implements Route {
    public static final String INSTANCE = "instance";
    public static final String INSTANCE_INFO = "instance_info";
    public static final String SEED = "seed";
    public static final String CUTOFF_TIME = "cutoff_time";
    public static final String RESOURCE_BUDGET = "resource_budget";
    public static final String MAX_RESOURCE_BUDGET = "max_resource_budget";
    public static final String METRIC = "metric";
    public static final String RUN_ID = "run_id";
    private static final Set<String> REQUEST_FIELDS = Set.of(INSTANCE, INSTANCE_INFO, SEED, CUTOFF_TIME, RESOURCE_BUDGET, MAX_RESOURCE_BUDGET, METRIC, RUN_ID);
    private static final Set<String> LEARNED_ALGORITHMS = Set.of("maxent", "svm", "ltr");

    public enum Metric {F, NDCG, MAX_RECALL, MAX_REC_10, P1, RECALL, PRECISION, RECALL_REJECTION, PRECISION_REJECTION, F_REJECTION}

    private final Logger log;
    private final Configuration configuration;
    private final AtomicInteger runIdCounter = new AtomicInteger();
    private final Map<String, List<GeneDocument>> corpusDocuments = new ConcurrentHashMap<>();
    private final Map<String, Pair<List<List<GeneDocument>>, List<GeneDocument>>> corpusSplits = new ConcurrentHashMap<>();
    protected Injector injector;

    protected HpoRoute(Logger log, Configuration configuration) {
        this.log = log;
        this.configuration = configuration;
        injector = createGuiceInjector(configuration);
    }

    protected abstract Injector createGuiceInjector(Configuration configuration);

    public abstract String getRouteEndpoint();

    public abstract int getNumSplits();

    /**
     * @return n for a dev set of 1/n of the documents, 0 or less for none.
     */
    public abstract int getDevSamplingFrequency();

    protected abstract List<HpoInstance> getActiveCorpora();

    protected abstract String getTaskName();

    protected abstract Metric getDefaultMetric();

    /**
     * @return The score of the parameters on the instance, negated so that lower is better.
     */
    protected abstract String calculateScore(HpoInstance instance, Parameters parameters, int seed, int cutoffTime, int resourceBudget, int maxResourceBudget, Metric returnMetric, int runId);

    @Override
    public Object handle(Request request, Response response) {
        try {
            HpoInstance instance = getInstance(request.queryParams(INSTANCE), request.queryParamOrDefault(INSTANCE_INFO, ""));
            Parameters parameters = new Parameters();
            for (String key : request.queryParams())
                if (!REQUEST_FIELDS.contains(key))
                    parameters.put(key.startsWith("-") ? key.substring(1) : key, request.queryParams(key));
            parameters.setKeysGivenBySmac();
            configuration.stringPropertyNames().stream().filter(key -> !parameters.containsKey(key)).forEach(key -> parameters.put(key, configuration.getProperty(key)));
            int seed = Integer.parseInt(request.queryParamOrDefault(SEED, "1"));
            int cutoffTime = Integer.parseInt(request.queryParamOrDefault(CUTOFF_TIME, String.valueOf(Integer.MAX_VALUE)));
            int resourceBudget = Integer.parseInt(request.queryParamOrDefault(RESOURCE_BUDGET, String.valueOf(Integer.MAX_VALUE)));
            int maxResourceBudget = Integer.parseInt(request.queryParamOrDefault(MAX_RESOURCE_BUDGET, String.valueOf(Integer.MAX_VALUE)));
            Metric metric = request.queryParams(METRIC) != null ? Metric.valueOf(request.queryParams(METRIC)) : getDefaultMetric();
            int runId = request.queryParams(RUN_ID) != null ? Integer.parseInt(request.queryParams(RUN_ID)) : runIdCounter.incrementAndGet();
            log.info("Calculating the score of instance {} ({}), run {}", instance, instance.getInstanceInfo(), runId);
            return calculateScore(instance, parameters, seed, cutoffTime, resourceBudget, maxResourceBudget, metric, runId);
        } catch (RuntimeException e) {
            log.error("Could not calculate the score of the request", e);
            response.status(500);
            return e.toString();
        }
    }

    /**
     * @param name <tt>&lt;corpus&gt;-&lt;subcorpus&gt;-&lt;split&gt;</tt>
     */
    private HpoInstance getInstance(String name, String instanceInfo) {
        if (name == null)
            throw new IllegalArgumentException("The request gives no instance.");
        String[] parts = name.split("-", 3);
        HpoInstance corpus = getActiveCorpora().stream().filter(c -> parts.length == 3 && c.getCorpus().equals(parts[0]) && c.getSubcorpus().equals(parts[1])).findAny()
                .orElseThrow(() -> new IllegalArgumentException("The instance " + name + " names no corpus of the route " + getRouteEndpoint() + "."));
        return corpus.forSplit(parts[2], instanceInfo);
    }

    private List<GeneDocument> getCorpusDocuments(HpoInstance instance) {
        return corpusDocuments.computeIfAbsent(instance.getCorpus(), corpus -> {
            try {
                return injector.getInstance(DocumentLoader.class).getDocuments(instance.getSourceFiles());
            } catch (DocumentLoadingException e) {
                throw new GeneExpRuntimeException(e);
            }
        });
    }

    private Pair<List<List<GeneDocument>>, List<GeneDocument>> getSplit(HpoInstance instance) {
        return corpusSplits.computeIfAbsent(instance.getCorpus(), corpus -> getTrainDevSplit(getCorpusDocuments(instance), new File(getTaskName() + "-" + corpus + "-" + instance.getSubcorpus() + ".split")));
    }

    /**
     * Reuses the split of the file if it exists. Otherwise every n-th document goes to the dev set
     * (n being the dev sampling frequency) and the others are dealt out to the partitions in turn;
     * the split is saved to the file.
     *
     * @return The cross-validation partitions and the dev set.
     */
    protected Pair<List<List<GeneDocument>>, List<GeneDocument>> getTrainDevSplit(List<GeneDocument> allTrainingData, File splitMapping) {
        if (splitMapping.exists())
            return loadDataSplits(allTrainingData, splitMapping);
        List<GeneDocument> devset = new ArrayList<>();
        List<List<GeneDocument>> crossvalSplit = IntStream.range(0, getNumSplits()).mapToObj(i -> new ArrayList<GeneDocument>()).collect(Collectors.toList());
        for (int i = 0; i < allTrainingData.size(); i++) {
            if (getDevSamplingFrequency() > 0 && i % getDevSamplingFrequency() == 0)
                devset.add(allTrainingData.get(i));
            else
                crossvalSplit.get((i - devset.size()) % getNumSplits()).add(allTrainingData.get(i));
        }
        saveDataSplit(crossvalSplit, devset, splitMapping);
        return new ImmutablePair<>(crossvalSplit, devset);
    }

    /**
     * Reads a split file of <tt>&lt;partition number or "dev"&gt;TAB&lt;document ID&gt;</tt> lines.
     * Documents the file does not name are left out.
     */
    protected Pair<List<List<GeneDocument>>, List<GeneDocument>> loadDataSplits(List<GeneDocument> allTrainingData, File splitMapping) {
        log.info("Reading the data split from {}", splitMapping);
        Map<String, GeneDocument> documentsById = allTrainingData.stream().collect(Collectors.toMap(GeneDocument::getId, Function.identity()));
        List<List<GeneDocument>> crossvalSplit = new ArrayList<>();
        List<GeneDocument> devset = new ArrayList<>();
        try (BufferedReader br = FileUtilities.getReaderFromFile(splitMapping)) {
            for (String[] line : (Iterable<String[]>) br.lines().filter(l -> !l.isBlank()).map(l -> l.split("\t"))::iterator) {
                GeneDocument document = documentsById.get(line[1]);
                if (document == null)
                    continue;
                if (line[0].equals("dev")) {
                    devset.add(document);
                } else {
                    int partition = Integer.parseInt(line[0]);
                    while (crossvalSplit.size() <= partition)
                        crossvalSplit.add(new ArrayList<>());
                    crossvalSplit.get(partition).add(document);
                }
            }
        } catch (IOException e) {
            throw new GeneExpRuntimeException(e);
        }
        return new ImmutablePair<>(crossvalSplit, devset);
    }

    protected void saveDataSplit(List<List<GeneDocument>> crossvalSplit, List<GeneDocument> devset, File splitMapping) {
        log.info("Saving the data split to {}", splitMapping);
        try (BufferedWriter bw = FileUtilities.getWriterToFile(splitMapping)) {
            for (int i = 0; i < crossvalSplit.size(); i++) {
                for (GeneDocument document : crossvalSplit.get(i)) {
                    bw.write(i + "\t" + document.getId());
                    bw.newLine();
                }
            }
            for (GeneDocument document : devset) {
                bw.write("dev\t" + document.getId());
                bw.newLine();
            }
        } catch (IOException e) {
            throw new GeneExpRuntimeException(e);
        }
    }

    /**
     * @return The documents the instance is evaluated on: its partition, or the dev set.
     */
    protected List<GeneDocument> getDocuments4Instance(HpoInstance instance) {
        Pair<List<List<GeneDocument>>, List<GeneDocument>> split = getSplit(instance);
        return instance.getSplitType() == SplitType.DEV ? split.getRight() : split.getLeft().get(instance.getSplitNumber());
    }

    protected List<GeneDocument> getDocuments4Budget4Instance(HpoInstance instance, int resourceBudget, int maxResourceBudget) {
        return getBudgetPart(getDocuments4Instance(instance), resourceBudget, maxResourceBudget);
    }

    /**
     * @return The partitions other than the instance's, or the only partition if there is one,
     * plus the dev set if asked for; with allActiveCorpora, the same parts of all active corpora.
     */
    protected List<GeneDocument> getTrainingData(HpoInstance instance, boolean withDev, boolean allActiveCorpora) {
        List<HpoInstance> instances = allActiveCorpora ? getActiveCorpora().stream().map(c -> c.forSplit(instance.getSplitName(), instance.getInstanceInfo())).collect(Collectors.toList()) : List.of(instance);
        List<GeneDocument> trainingData = new ArrayList<>();
        for (HpoInstance i : instances) {
            Pair<List<List<GeneDocument>>, List<GeneDocument>> split = getSplit(i);
            List<List<GeneDocument>> partitions = split.getLeft();
            for (int p = 0; p < partitions.size(); p++)
                if (partitions.size() == 1 || p != i.getSplitNumber())
                    trainingData.addAll(partitions.get(p));
            if (withDev)
                trainingData.addAll(split.getRight());
        }
        return trainingData;
    }

    /**
     * @return The first resourceBudget / maxResourceBudget of the training data.
     */
    protected List<GeneDocument> getTrainingData4Budget4Instance(HpoInstance instance, boolean trainWithDev, boolean useAllActiveCorpora, int resourceBudget, int maxResourceBudget) {
        return getBudgetPart(getTrainingData(instance, trainWithDev, useAllActiveCorpora), resourceBudget, maxResourceBudget);
    }

    private List<GeneDocument> getBudgetPart(List<GeneDocument> documents, int resourceBudget, int maxResourceBudget) {
        return documents.subList(0, (int) ((long) documents.size() * resourceBudget / maxResourceBudget));
    }

    /**
     * @return The roots of the settings of the models that are learned: of the lexical ranking of
     * exact and approximate matches, and of the disambiguation if it is done.
     */
    protected List<String> getMachineLearningPrefixes(Parameters parameters) {
        List<String> prefixes = new ArrayList<>(List.of(dot("candidate_retrieval", "ml", "exactmatch"), dot("candidate_retrieval", "ml", "approxmatch")));
        if (parameters.getBoolean(dot("disambiguation", "do_disambiguation"), false))
            prefixes.add("disambiguation");
        return prefixes.stream().filter(prefix -> parameters.containsKey(dot(prefix, "algorithm")) && LEARNED_ALGORITHMS.contains(parameters.getString(dot(prefix, "algorithm"))))
                .collect(Collectors.toList());
    }

    /**
     * Trains the model of <tt>&lt;prefix&gt;.algorithm</tt>: <tt>maxent</tt> (MALLET MaxEnt),
     * <tt>svm</tt> (libsvm with <tt>&lt;prefix&gt;.svm.type|c|kerneltype|gamma|coef0|degree</tt>) or
     * <tt>ltr</tt> (a RankLib ranker with <tt>&lt;prefix&gt;.ltr.algorithm|metric|k</tt>). Before, the
     * features are standardized if <tt>&lt;prefix&gt;.standardize_features</tt> and then min-max
     * scaled if <tt>&lt;prefix&gt;.minmax_scale_features</tt>. The model is put under
     * <tt>&lt;prefix&gt;.classifier</tt> or <tt>&lt;prefix&gt;.ranker</tt>, the scaling values under
     * <tt>&lt;prefix&gt;.standardization_values</tt> and <tt>&lt;prefix&gt;.minmax_scaling_values</tt>.
     */
    protected AlphabetCarrying train(InstanceList instances, Parameters parameters, String prefix, int seed) {
        if (parameters.getBoolean(dot(prefix, "standardize_features")))
            parameters.put(dot(prefix, "standardization_values"), FeatureUtils.standardizeFeatures(instances));
        if (parameters.getBoolean(dot(prefix, "minmax_scale_features")))
            parameters.put(dot(prefix, "minmax_scaling_values"), FeatureUtils.rangeScaleFeatures(instances));
        String algorithm = parameters.getString(dot(prefix, "algorithm"));
        switch (algorithm) {
            case "maxent": {
                Classifier classifier = new MaxEntTrainer().train(instances);
                parameters.put(dot(prefix, "classifier"), classifier);
                return classifier;
            }
            case "svm": {
                SVMTrainOptions options = new SVMTrainOptions();
                options.svmType = parameters.getInt(dot(prefix, "svm.type"));
                options.c = parameters.getDouble(dot(prefix, "svm.c"));
                options.kernelType = parameters.getInt(dot(prefix, "svm.kerneltype"));
                options.gamma = parameters.getDouble(dot(prefix, "svm.gamma"));
                options.coef0 = parameters.getDouble(dot(prefix, "svm.coef0"));
                options.degree = parameters.getInt(dot(prefix, "svm.degree"));
                SVMClassifier classifier = new SVMClassifier();
                classifier.train(instances, options);
                parameters.put(dot(prefix, "classifier"), classifier);
                return classifier;
            }
            case "ltr": {
                RankLibRanker ranker = new RankLibRanker(instances, parameters.getString(dot(prefix, "ltr.algorithm")), parameters.getString(dot(prefix, "ltr.metric")), parameters.getInt(dot(prefix, "ltr.k")));
                parameters.put(dot(prefix, "ranker"), ranker);
                return ranker;
            }
            default:
                throw new IllegalArgumentException("Unsupported machine learning algorithm " + algorithm + " for " + prefix);
        }
    }
}
