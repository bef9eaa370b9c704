// Stand-in for the EvaluationData class of the outside de.alsavan.evaluation.entities library, which no registry serves.
package de.alsavan.evaluation.entities;

import java.util.ArrayList;

/**
 * The gold or predicted entries of an evaluation.
 */
public class EvaluationData extends ArrayList<EvaluationDataEntry> {
    private static final long serialVersionUID = 1L;

    /**
     * What the results of an evaluation are grouped by: the entity type, or the entity ID
     * (LABEL). Entries of different groups never match.
     */
    public enum GroupingType {TYPE, LABEL}

    /**
     * @return Whether there are entries and all of them carry mention offsets.
     */
    public boolean isMentionData() {
        return !isEmpty() && stream().allMatch(EvaluationDataEntry::isMentionLevel);
    }
}
