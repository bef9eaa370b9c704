package de.alsavan.geneexpbase.classification;

import java.io.Serializable;

/**
 * The mean and standard deviation of each feature of the training data, by feature index.
 */
public class StandardizationStats implements Serializable {
    private static final long serialVersionUID = 3512069840211930476L;
    final double[] means;
    final double[] standardDeviations;

    StandardizationStats(double[] means, double[] standardDeviations) {
        this.means = means;
        this.standardDeviations = standardDeviations;
    }
}
