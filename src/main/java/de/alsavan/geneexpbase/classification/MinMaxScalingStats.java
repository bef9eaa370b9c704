package de.alsavan.geneexpbase.classification;

import java.io.Serializable;

/**
 * The minimum and maximum of each feature of the training data, by feature index.
 */
public class MinMaxScalingStats implements Serializable {
    private static final long serialVersionUID = -7306164937261424580L;
    final double[] minima;
    final double[] maxima;

    MinMaxScalingStats(double[] minima, double[] maxima) {
        this.minima = minima;
        this.maxima = maxima;
    }
}
