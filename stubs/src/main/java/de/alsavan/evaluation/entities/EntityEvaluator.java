// Stand-in for the EntityEvaluator class of the outside de.alsavan.evaluation.entities library, which no registry serves.
package de.alsavan.evaluation.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * <p>
 * Compares predicted entries with gold entries, per group (see {@link EvaluationData.GroupingType})
 * and document. Mention-wise, a prediction matches an unmatched gold entry of the same document and
 * entity ID whose span agrees: equal offsets, or with <tt>comparison-type=OVERLAP</tt> at least
 * <tt>overlap-size</tt> shared characters. Matched gold entries are true positives, the other gold
 * entries false negatives and the other predictions false positives. Document-wise, the distinct
 * gold and predicted entity IDs of each document are compared.
 * </p>
 * <p>
 * Settings: <tt>grouping-type</tt> (default TYPE), <tt>comparison-type</tt> (default EXACT),
 * <tt>overlap-type</tt> (CHARS) and <tt>overlap-size</tt> (default 1).
 * </p>
 */
public class EntityEvaluator {
    private final EvaluationData.GroupingType groupingType;
    private final EvaluationDataEntry.ComparisonType comparisonType;
    private final int overlapSize;

    public EntityEvaluator(Properties settings) {
        groupingType = EvaluationData.GroupingType.valueOf(settings.getProperty("grouping-type", EvaluationData.GroupingType.TYPE.name()));
        comparisonType = EvaluationDataEntry.ComparisonType.valueOf(settings.getProperty("comparison-type", EvaluationDataEntry.ComparisonType.EXACT.name()));
        EvaluationDataEntry.OverlapType.valueOf(settings.getProperty("overlap-type", EvaluationDataEntry.OverlapType.CHARS.name()));
        overlapSize = Integer.parseInt(settings.getProperty("overlap-size", "1"));
    }

    /**
     * The mode is MENTION when all gold entries carry offsets, else DOCUMENT. The entries are not
     * changed.
     */
    public EntityEvaluationResults evaluate(EvaluationData gold, EvaluationData predicted) {
        EvaluationMode mode = gold.stream().allMatch(EvaluationDataEntry::isMentionLevel) ? EvaluationMode.MENTION : EvaluationMode.DOCUMENT;
        Function<EvaluationDataEntry, String> group = groupingType == EvaluationData.GroupingType.LABEL ? EvaluationDataEntry::getEntityId : e -> Objects.toString(e.getEntityType(), "");
        Map<String, List<EvaluationDataEntry>> goldByGroup = gold.stream().collect(Collectors.groupingBy(group));
        Map<String, List<EvaluationDataEntry>> predictedByGroup = predicted.stream().collect(Collectors.groupingBy(group));
        EntityEvaluationResults results = new EntityEvaluationResults(mode);
        Set<String> groups = new TreeSet<>(goldByGroup.keySet());
        groups.addAll(predictedByGroup.keySet());
        for (String g : groups)
            results.put(g, evaluateGroup(goldByGroup.getOrDefault(g, List.of()), predictedByGroup.getOrDefault(g, List.of()), mode));
        return results;
    }

    private EntityEvaluationResult evaluateGroup(List<EvaluationDataEntry> gold, List<EvaluationDataEntry> predicted, EvaluationMode mode) {
        Map<String, List<EvaluationDataEntry>> goldByDocument = gold.stream().collect(Collectors.groupingBy(EvaluationDataEntry::getDocId));
        Map<String, List<EvaluationDataEntry>> predictedByDocument = predicted.stream().collect(Collectors.groupingBy(EvaluationDataEntry::getDocId));
        Set<String> documents = new TreeSet<>(goldByDocument.keySet());
        documents.addAll(predictedByDocument.keySet());
        EntityEvaluationResult result = new EntityEvaluationResult(mode);
        for (String docId : documents) {
            List<EvaluationDataEntry> goldEntries = goldByDocument.getOrDefault(docId, List.of());
            List<EvaluationDataEntry> predictedEntries = predictedByDocument.getOrDefault(docId, List.of());
            List<EvaluationDataEntry> unmatchedGold = new ArrayList<>(goldEntries);
            Collection<EvaluationDataEntry> truePositives = new ArrayList<>();
            for (EvaluationDataEntry prediction : predictedEntries) {
                EvaluationDataEntry match = unmatchedGold.stream().filter(g -> g.getEntityId().equals(prediction.getEntityId()) && spansAgree(g, prediction)).findFirst().orElse(null);
                if (match != null) {
                    unmatchedGold.remove(match);
                    truePositives.add(prediction);
                }
            }
            result.addMentionWise(docId, truePositives.size(), predictedEntries.size() - truePositives.size(), unmatchedGold.size(), truePositives);

            Set<String> goldIds = goldEntries.stream().map(EvaluationDataEntry::getEntityId).collect(Collectors.toSet());
            Set<String> predictedIds = predictedEntries.stream().map(EvaluationDataEntry::getEntityId).collect(Collectors.toSet());
            Set<String> commonIds = new HashSet<>(goldIds);
            commonIds.retainAll(predictedIds);
            result.addDocWise(docId, commonIds.size(), predictedIds.size() - commonIds.size(), goldIds.size() - commonIds.size());
        }
        return result;
    }

    private boolean spansAgree(EvaluationDataEntry gold, EvaluationDataEntry predicted) {
        if (!gold.isMentionLevel() || !predicted.isMentionLevel())
            return false;
        if (comparisonType == EvaluationDataEntry.ComparisonType.OVERLAP)
            return Math.min(gold.getEnd(), predicted.getEnd()) - Math.max(gold.getBegin(), predicted.getBegin()) >= overlapSize;
        return gold.getBegin() == predicted.getBegin() && gold.getEnd() == predicted.getEnd();
    }
}
