// Stand-in for the EntityEvaluationResult class of the outside de.alsavan.evaluation.entities library, which no registry serves.
package de.alsavan.evaluation.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The true positive, false positive and false negative counts of one evaluated group, or of all
 * groups together, mention-wise and document-wise, overall and per document. Scores with a zero
 * denominator are 0.
 */
public class EntityEvaluationResult {
    private final EvaluationMode evaluationMode;
    private final MicroStats mentionWise = new MicroStats();
    private final MicroStats docWise = new MicroStats();
    private final Map<String, MicroStats> mentionWiseByDocument = new HashMap<>();
    private final Map<String, MicroStats> docWiseByDocument = new HashMap<>();
    private final Map<String, DocumentEntrySets> entrySetsByDocumentMentionWise = new HashMap<>();

    EntityEvaluationResult(EvaluationMode evaluationMode) {
        this.evaluationMode = evaluationMode;
    }

    /**
     * Counts of one kind of evaluation and the micro scores computed from them.
     */
    public static class MicroStats {
        private long tp;
        private long fp;
        private long fn;

        void add(long tp, long fp, long fn) {
            this.tp += tp;
            this.fp += fp;
            this.fn += fn;
        }

        public double getPrecision() {
            return tp + fp > 0 ? (double) tp / (tp + fp) : 0;
        }

        public double getRecall() {
            return tp + fn > 0 ? (double) tp / (tp + fn) : 0;
        }

        public double getF() {
            double p = getPrecision();
            double r = getRecall();
            return p + r > 0 ? 2 * p * r / (p + r) : 0;
        }
    }

    /**
     * The predicted entries of a document that matched a gold entry mention-wise.
     */
    public static class DocumentEntrySets {
        public final Collection<EvaluationDataEntry> tpSet = new ArrayList<>();
    }

    void addMentionWise(String docId, long tp, long fp, long fn, Collection<EvaluationDataEntry> truePositives) {
        mentionWise.add(tp, fp, fn);
        mentionWiseByDocument.computeIfAbsent(docId, k -> new MicroStats()).add(tp, fp, fn);
        entrySetsByDocumentMentionWise.computeIfAbsent(docId, k -> new DocumentEntrySets()).tpSet.addAll(truePositives);
    }

    void addDocWise(String docId, long tp, long fp, long fn) {
        docWise.add(tp, fp, fn);
        docWiseByDocument.computeIfAbsent(docId, k -> new MicroStats()).add(tp, fp, fn);
    }

    /**
     * Adds the counts of another result, e.g. of one group to the overall result.
     */
    void add(EntityEvaluationResult other) {
        other.mentionWiseByDocument.forEach((docId, s) -> addMentionWise(docId, s.tp, s.fp, s.fn, other.entrySetsByDocumentMentionWise.get(docId).tpSet));
        other.docWiseByDocument.forEach((docId, s) -> addDocWise(docId, s.tp, s.fp, s.fn));
    }

    public EvaluationMode getEvaluationMode() {
        return evaluationMode;
    }

    MicroStats getMicroStatsMentionWise() {
        return mentionWise;
    }

    public double getMicroRecallMentionWise() {
        return mentionWise.getRecall();
    }

    public double getMicroPrecisionMentionWise() {
        return mentionWise.getPrecision();
    }

    public double getMicroFMeasureMentionWise() {
        return mentionWise.getF();
    }

    public double getMicroRecallDocWise() {
        return docWise.getRecall();
    }

    public double getMicroPrecisionDocWise() {
        return docWise.getPrecision();
    }

    public double getMicroFMeasureDocWise() {
        return docWise.getF();
    }

    public long getSumTpMentionWise() {
        return mentionWise.tp;
    }

    public long getSumFpMentionWise() {
        return mentionWise.fp;
    }

    public long getSumFnMentionWise() {
        return mentionWise.fn;
    }

    public long getSumTpDocWise() {
        return docWise.tp;
    }

    public long getSumFpDocWise() {
        return docWise.fp;
    }

    public long getSumFnDocWise() {
        return docWise.fn;
    }

    /**
     * The scores of one document, mention-wise in MENTION mode and document-wise otherwise.
     */
    private MicroStats getDocumentStats(String docId) {
        return (evaluationMode == EvaluationMode.MENTION ? mentionWiseByDocument : docWiseByDocument).getOrDefault(docId, new MicroStats());
    }

    public double getRecall(String docId) {
        return getDocumentStats(docId).getRecall();
    }

    public double getPrecision(String docId) {
        return getDocumentStats(docId).getPrecision();
    }

    public double getFMeasure(String docId) {
        return getDocumentStats(docId).getF();
    }

    public Map<String, DocumentEntrySets> getEntrySetsByDocumentMentionWise() {
        return entrySetsByDocumentMentionWise;
    }
}
