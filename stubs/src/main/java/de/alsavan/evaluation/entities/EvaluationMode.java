// Stand-in for the EvaluationMode enum of the outside de.alsavan.evaluation.entities library, which no registry serves.
package de.alsavan.evaluation.entities;

/**
 * Whether the gold entries carry mention offsets (MENTION) or only name IDs per document (DOCUMENT).
 */
public enum EvaluationMode {
    MENTION, DOCUMENT
}
