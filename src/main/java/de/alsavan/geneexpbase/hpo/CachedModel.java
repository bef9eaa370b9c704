/*
 * Bundles a trained model with the two sets of feature scaling values used while training it, so
 * all three can be stored and loaded together as one serialized object.
 */
package de.alsavan.geneexpbase.hpo;

import cc.mallet.types.AlphabetCarrying;

import java.io.Serializable;

/**
 * A trained model together with the feature scaling values it was trained with.
 */
public class CachedModel implements Serializable {
    private static final long serialVersionUID = 2830412977326571907L;
    private final AlphabetCarrying model;
    /**
     * Both scaling values are typed Object and returned just as they were given; serializing a
     * CachedModel fails at run time unless the model and both values are serializable.
     */
    private final Object minMaxScalingValues;
    private final Object standardizationValues;

    public CachedModel(AlphabetCarrying model, Object minMaxScalingValues, Object standardizationValues) {
        this.model = model;
        this.minMaxScalingValues = minMaxScalingValues;
        this.standardizationValues = standardizationValues;
    }

    public AlphabetCarrying getModel() {
        return model;
    }

    public Object getMinMaxScalingValues() {
        return minMaxScalingValues;
    }

    public Object getStandardizationValues() {
        return standardizationValues;
    }
}
