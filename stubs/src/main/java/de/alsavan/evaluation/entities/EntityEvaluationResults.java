// Stand-in for the EntityEvaluationResults class of the outside de.alsavan.evaluation.entities library, which no registry serves.
package de.alsavan.evaluation.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * The results of an evaluation per group, and over all groups.
 */
public class EntityEvaluationResults {
    private final Map<String, EntityEvaluationResult> groupResults = new HashMap<>();
    private final EntityEvaluationResult overallResult;

    EntityEvaluationResults(EvaluationMode evaluationMode) {
        overallResult = new EntityEvaluationResult(evaluationMode);
    }

    void put(String group, EntityEvaluationResult result) {
        groupResults.put(group, result);
        overallResult.add(result);
    }

    public EntityEvaluationResult getOverallResult() {
        return overallResult;
    }

    /**
     * @return The result of the group, null if no entry had it.
     */
    public EntityEvaluationResult get(String group) {
        return groupResults.get(group);
    }

    /**
     * @return The result of the only group, which equals the overall result; an empty result if
     * there were no entries.
     * @throws IllegalStateException If there are several groups.
     */
    public EntityEvaluationResult getSingle() {
        if (groupResults.size() > 1)
            throw new IllegalStateException("There are " + groupResults.size() + " groups, not one: " + groupResults.keySet());
        return overallResult;
    }

    public EntityEvaluationResult.MicroStats getMicroStatsMentionWise() {
        return overallResult.getMicroStatsMentionWise();
    }
}
