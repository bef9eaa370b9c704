/*
 * Maps one document's gene mentions in two passes, with one document-wide context ranking between
 * them. The first pass retrieves and lexically ranks candidates for each taxonomy ID. The second
 * pass decides rejection and sets the IDs. The only mutable state is an optional model read from a
 * file, which map lays over a copy of the caller's parameters. loadCandidateSetter must run before
 * map for that model to apply. In train mode, map also writes per-document training instance lists
 * into the caller's own parameters object.
 */
package de.alsavan.genemapper.mappingcores;

import cc.mallet.classify.Classifier;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;

import de.alsavan.gene.candidateretrieval.CandidateRetrieval;
import de.alsavan.gene.candidateretrieval.LuceneCandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.DocumentMappingResult;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.MentionMappingResult;
import de.alsavan.genemapper.Configuration;
import de.alsavan.genemapper.disambig.DypsisContextRanker;
import de.alsavan.genemapper.disambig.DypsisDocumentDisambiguationData;
import de.alsavan.genemapper.evaluation.tools.Stats;
import de.alsavan.genemapper.utils.GeneMapperRuntimeException;
import de.alsavan.java.utilities.FileUtilities;
import de.alsavan.ml.RankLibRanker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static de.alsavan.genemapper.Configuration.dot;

/**
 * <p>
 * Maps the gene mentions of a document whose taxonomy IDs are assigned to gene IDs: retrieves the
 * candidates of each taxonomy ID from the gene record index, ranks them lexically
 * ({@link DypsisCandidateRanker}), re-ranks them by the document context if
 * <tt>disambiguation.do_disambiguation</tt> ({@link DypsisContextRanker}), rejects the mentions
 * without candidates (and, with <tt>rejection.do_low_score_rejection</tt>, those whose best
 * lexical score is below <tt>rejection.threshold_exact_matches</tt> or
 * <tt>rejection.threshold_approx_matches</tt>) and gives each other mention the best gene ID of
 * each of its taxonomy IDs.
 * </p>
 * <p>
 * The lexical ranking models can be saved to a file and loaded from it; a loaded model is used
 * instead of the one in the parameters until it is cleared.
 * </p>
 */
public class DypsisMappingCore {
    private final static Logger log = LoggerFactory.getLogger(DypsisMappingCore.class);
    /**
     * Suffixes joined by dot to each lexical prefix when saving, giving full parameter keys such
     * as the classifier key of the exact-match prefix.
     */
    private static final List<String> MODEL_KEYS = List.of("classifier", "ranker", "data_alphabet", "target_alphabet", "standardization_values", "minmax_scaling_values");
    /**
     * Suffixes joined by dot to the candidate retrieval prefix only, not to each lexical prefix.
     */
    private static final List<String> SCORE_BOUND_KEYS = List.of("min_result_score", "max_result_score", Configuration.KEY_MIN_FAMILY_MATCH_SCORE, Configuration.KEY_MAX_FAMILY_MATCH_SCORE);
    private final CandidateRetrieval candidateRetrieval;
    private final DypsisCandidateRanker candidateRanker;
    private final DypsisContextRanker contextRanker;
    /**
     * Null until loadCandidateSetter succeeds and again after clearLexicalRankingModel; while set,
     * its entries override the same keys of the parameters given to map.
     */
    private Map<String, Object> loadedModel;

    /**
     * The three collaborators are supplied by injection and never replaced.
     */
    @Inject
    public DypsisMappingCore(CandidateRetrieval candidateRetrieval, DypsisCandidateRanker candidateRanker, DypsisContextRanker contextRanker) {
        this.candidateRetrieval = candidateRetrieval;
        this.candidateRanker = candidateRanker;
        this.contextRanker = contextRanker;
    }

    public CandidateRetrieval getCandidateRetrieval() {
        return candidateRetrieval;
    }

    /**
     * Exact-match prefix first, then approximate-match; saving and training both iterate in this
     * order.
     */
    private static List<String> getLexicalPrefixes() {
        return List.of(dot(Configuration.PREFIX_CANDIDATE_RETRIEVAL, "ml", Configuration.EXACT_MATCH), dot(Configuration.PREFIX_CANDIDATE_RETRIEVAL, "ml", Configuration.APPROX_MATCH));
    }

    /**
     * Writes the lexical ranking models of the parameters and their scaling values to the file.
     */
    public void saveCandidateSetter(File modelFile, Parameters parameters) {
        // Keys are stored in full, so map's putAll overlays them on exactly the parameter keys
        // they were read from; absent keys are skipped, so the saved map may be empty.
        Map<String, Object> model = new HashMap<>();
        for (String prefix : getLexicalPrefixes())
            MODEL_KEYS.stream().map(key -> dot(prefix, key)).filter(parameters::containsKey).forEach(key -> model.put(key, parameters.get(key)));
        SCORE_BOUND_KEYS.stream().map(key -> dot(Configuration.PREFIX_CANDIDATE_RETRIEVAL, key)).filter(parameters::containsKey).forEach(key -> model.put(key, parameters.get(key)));
        log.info("Saving the lexical ranking models to {}", modelFile);
        // The stream is closed on every path; an IOException surfaces unchecked as
        // GeneMapperRuntimeException.
        try (ObjectOutputStream oos = new ObjectOutputStream(FileUtilities.getOutputStreamToFile(modelFile))) {
            oos.writeObject(model);
        } catch (IOException e) {
            throw new GeneMapperRuntimeException(e);
        }
    }

    /**
     * loadedModel is assigned only after readObject returns, so a failed read keeps any earlier
     * model; an object that is not a Map fails the cast with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public void loadCandidateSetter(File modelFile) throws IOException, ClassNotFoundException {
        log.info("Loading the lexical ranking models from {}", modelFile);
        try (BufferedInputStream input = FileUtilities.getInputStreamFromFile(modelFile); ObjectInputStream ois = new ObjectInputStream(input)) {
            loadedModel = (Map<String, Object>) ois.readObject();
        }
    }

    /**
     * map uses the caller's parameters unchanged after this call.
     */
    public void clearLexicalRankingModel() {
        loadedModel = null;
    }

    public DocumentMappingResult map(GeneDocument document, Parameters parameters, Stats stats) {
        // Copying before putAll keeps the loaded model out of the caller's parameters; only the
        // candidate ranker receives this copy, while train mode, disambiguation and rejection
        // settings below are read from the original parameters.
        Parameters effectiveParameters = parameters;
        if (loadedModel != null) {
            effectiveParameters = new Parameters(parameters);
            effectiveParameters.putAll(loadedModel);
        }
        // Off unless the flag is present and true.
        boolean trainMode = parameters.getBoolean(dot(Configuration.PREFIX_CANDIDATE_RETRIEVAL, Configuration.PARAM_TRAIN_MODE), false);
        if (trainMode) {
            // The document's training instances replace those of an earlier mapping of it.
            for (String prefix : getLexicalPrefixes()) {
                // Lexical prefixes whose algorithm is lucene or transformer get no training
                // instance list.
                if (!Set.of("lucene", "transformer").contains(parameters.getString(dot(prefix, "algorithm")))) {
                    // The outer map is created once and then shared by all documents; the put
                    // below gives this document a fresh empty list, dropping any list from an
                    // earlier mapping of the same document ID.
                    parameters.computeIfAbsent(dot(prefix, "training_instances"), k -> new HashMap<String, List<Instance>>());
                    parameters.<String, List<Instance>>getMap(dot(prefix, "training_instances")).put(document.getId(), new ArrayList<>());
                }
            }
        }
        DocumentMappingResult result = new DocumentMappingResult();
        for (GeneMention gm : document.getGenesIterable()) {
            // The result is attached to the mention before ranking, so the ranker and the later
            // passes reach it through the mention.
            MentionMappingResult mmr = new MentionMappingResult(gm);
            gm.setMentionMappingResult(mmr);
            mmr.tax2originalCandidates = new HashMap<>();
            // Each taxonomy ID is queried on its own, so candidates of different species stay in
            // separate lists; a mention without taxonomy IDs gets an empty map.
            for (String taxId : gm.getTaxonomyIds())
                mmr.tax2originalCandidates.put(taxId, candidateRetrieval.getCandidates(gm, Collections.emptySet(), Set.of(taxId), LuceneCandidateRetrieval.GENE_RECORDS_CNF));
            mmr.matchType = gm.hasExactCandidateMatch() ? MentionMappingResult.MatchType.EXACT : MentionMappingResult.MatchType.APPROX;
            // Every mention is ranked here before the context ranking below, which works on the
            // whole document at once.
            candidateRanker.rank(document, gm, effectiveParameters);
            result.mentionResults.add(mmr);
        }

        // Off unless the flag is present and true.
        boolean disambiguation = parameters.getBoolean(dot(Configuration.PREFIX_DISAMBIGUATION, Configuration.PARAM_DO_CONTEXTUAL_RANKING), false);
        boolean disambiguationTraining = false;
        if (disambiguation) {
            // Without a model, the context ranker gives training instances.
            contextRanker.setClassifier(trainMode ? null : (Classifier) parameters.getOrDefault(dot(Configuration.PREFIX_DISAMBIGUATION, "classifier"), null));
            contextRanker.setRanker(trainMode ? null : (RankLibRanker) parameters.getOrDefault(dot(Configuration.PREFIX_DISAMBIGUATION, "ranker"), null));
            // A non-null return means training instances were produced; they are stored under the
            // document ID, replacing any earlier ones, and the flag set below stops the balanced
            // candidates from being used.
            InstanceList trainingInstances = contextRanker.doContextRanking(new DypsisDocumentDisambiguationData(document, stats), parameters);
            if (trainingInstances != null) {
                disambiguationTraining = true;
                parameters.computeIfAbsent(dot(Configuration.PREFIX_DISAMBIGUATION, "training_instances"), k -> new HashMap<String, List<Instance>>());
                parameters.<String, List<Instance>>getMap(dot(Configuration.PREFIX_DISAMBIGUATION, "training_instances")).put(document.getId(), new ArrayList<>(trainingInstances));
            }
        }

        // Second pass: runs only after context ranking, since it may choose the balanced candidate
        // lists that ranking fills.
        boolean lowScoreRejection = parameters.getBoolean(dot(Configuration.PREFIX_REJECTION, Configuration.PARAM_DO_LOW_SCORE_REJECTION), false);
        for (GeneMention gm : document.getGenesIterable()) {
            MentionMappingResult mmr = gm.getMentionMappingResult();
            // A mention with no taxonomy entry in the lexically reranked map is always rejected,
            // whatever the thresholds.
            boolean rejected = mmr.tax2lexicallyRerankedCandidates.isEmpty();
            if (!rejected && lowScoreRejection) {
                // The threshold depends on whether the mention has an exact candidate match. A
                // mention is rejected only if the best candidate of every taxonomy ID is below it:
                // with threshold 0.5, best scores 0.4 and 0.6 keep the mention, while 0.4 and 0.3
                // reject it.
                double threshold = parameters.getDouble(dot(Configuration.PREFIX_REJECTION, gm.hasExactCandidateMatch() ? Configuration.PARAM_THRESHOLD_EXACT_MATCHES : Configuration.PARAM_THRESHOLD_APPROX_MATCHES));
                rejected = mmr.tax2lexicallyRerankedCandidates.values().stream().allMatch(candidates -> candidates.get(0).getLexicalScore() < threshold);
            }
            gm.setRejected(rejected);
            if (rejected) {
                // A rejected mention ends with no per-taxonomy candidates, the REJECTION marker as
                // its only final candidate, and an empty ID list.
                mmr.tax2finalRankedCandidates = null;
                mmr.setFinalRankedCandidates("none", List.of(MentionMappingResult.REJECTION));
                gm.setIds(new ArrayList<>());
            } else {
                // The balanced order is used only when disambiguation ran, yielded no training
                // instances and left a non-empty map; otherwise the lexical order is kept.
                boolean balanced = disambiguation && !disambiguationTraining && mmr.tax2balancedScoreOrderedCandidates != null && !mmr.tax2balancedScoreOrderedCandidates.isEmpty();
                mmr.tax2finalRankedCandidates = balanced ? mmr.tax2balancedScoreOrderedCandidates : mmr.tax2lexicallyRerankedCandidates;
                List<String> ids = new ArrayList<>();
                // Takes the top candidate of each non-empty list in map iteration order, so two
                // taxonomy IDs give up to two IDs. Empty lists are skipped, so a mention that is
                // not rejected can still end with no IDs.
                mmr.tax2finalRankedCandidates.values().stream().filter(candidates -> !candidates.isEmpty()).map(candidates -> candidates.get(0)).map(SynHit::getId).forEach(ids::add);
                gm.setIds(ids);
            }
        }
        // Holds one result per mention, in the document's iteration order, rejected mentions
        // included.
        return result;
    }
}
