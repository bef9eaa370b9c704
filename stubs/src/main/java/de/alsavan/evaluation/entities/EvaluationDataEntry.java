// Stand-in for the EvaluationDataEntry class of the outside de.alsavan.evaluation.entities library, which no registry serves.
package de.alsavan.evaluation.entities;

/**
 * An entity of a document with its ID, and its mention offsets or -1 for a document-level entry.
 * The end offset is exclusive.
 */
public class EvaluationDataEntry {
    /**
     * How the spans of a gold and a predicted entry are compared: equal offsets, or an overlap.
     */
    public enum ComparisonType {EXACT, OVERLAP}

    /**
     * The unit of the minimum overlap.
     */
    public enum OverlapType {CHARS}

    private final String docId;
    private final String entityId;
    private final int begin;
    private final int end;
    private final String source;
    private String entityString;
    private String entityType;
    private Object referenceObject;

    public EvaluationDataEntry(String docId, String entityId) {
        this(docId, entityId, -1, -1);
    }

    public EvaluationDataEntry(String docId, String entityId, int begin, int end) {
        this(docId, entityId, begin, end, null);
    }

    public EvaluationDataEntry(String docId, String entityId, int begin, int end, String entityString) {
        this(docId, entityId, begin, end, entityString, null, null);
    }

    /**
     * @param source     Where the entry comes from, e.g. the tagger.
     * @param entityType The type of the entity; entries are grouped by it.
     */
    public EvaluationDataEntry(String docId, String entityId, int begin, int end, String entityString, String source, String entityType) {
        this.docId = docId;
        this.entityId = entityId;
        this.begin = begin;
        this.end = end;
        this.entityString = entityString;
        this.source = source;
        this.entityType = entityType;
    }

    /**
     * @return A copy of this entry sharing the reference object.
     */
    public EvaluationDataEntry copy() {
        EvaluationDataEntry copy = new EvaluationDataEntry(docId, entityId, begin, end, entityString, source, entityType);
        copy.setReferenceObject(referenceObject);
        return copy;
    }

    public boolean isMentionLevel() {
        return begin >= 0;
    }

    public String getDocId() {
        return docId;
    }

    public String getEntityId() {
        return entityId;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public String getEntityString() {
        return entityString;
    }

    public void setEntityString(String entityString) {
        this.entityString = entityString;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Object getReferenceObject() {
        return referenceObject;
    }

    public void setReferenceObject(Object referenceObject) {
        this.referenceObject = referenceObject;
    }
}
