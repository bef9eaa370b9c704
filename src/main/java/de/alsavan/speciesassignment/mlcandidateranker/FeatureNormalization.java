/*
 * Applies stored normalization statistics to test instances. Both the on/off switches and the
 * precomputed statistics come from a Parameters map, under keys built from the prefix.
 * Standardization runs before min-max scaling, so when both switches are on, the scaling operates
 * on Z-scores.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.types.InstanceList;

import de.alsavan.geneexpbase.classification.FeatureUtils;
import de.alsavan.geneexpbase.classification.MinMaxScalingStats;
import de.alsavan.geneexpbase.classification.StandardizationStats;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.configuration.Parameters;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureNormalization implements Serializable {

    private final static Logger log = LoggerFactory.getLogger(FeatureNormalization.class);
    /**
     * Every key is built as Configuration.dot(prefix, name), so one instance reads only the
     * parameters under its own prefix.
     */
    private final String prefix;

    public FeatureNormalization(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Applies a Z-score normalization and/or a min/max-scaling of the feature
     * values to the test data, depending on the given parameters.
     *
     * @param testInstances The instances to apply the normalization to.
     */
    public void applyFeatureNormalization(InstanceList testInstances, Parameters parameterMap) {
        if (parameterMap.getBoolean(Configuration.dot(this.prefix, "standardize_features"))) {
            log.trace("Applying test feature standardization (Z-score normalization)");
            // Nothing is computed here. The statistics must already be stored under
            // standardization_values, and the cast throws ClassCastException if that entry holds
            // another type.
            StandardizationStats normalizationValues = (StandardizationStats) parameterMap.get(Configuration.dot(this.prefix, "standardization_values"));
            FeatureUtils.standardizeFeatures(testInstances, normalizationValues);
        }
        // This block runs second. With both flags set, the min/max statistics are applied to
        // values that standardization has already changed.
        if (parameterMap.getBoolean(Configuration.dot(this.prefix, "minmax_scale_features"))) {
            log.trace("Applying test feature min-max scaling (potentially on the already Z-score normalized data).");
            MinMaxScalingStats normalizationValues = (MinMaxScalingStats) parameterMap.get(Configuration.dot(this.prefix, "minmax_scaling_values"));
            FeatureUtils.rangeScaleFeatures(testInstances, normalizationValues);
        }
    }

}
