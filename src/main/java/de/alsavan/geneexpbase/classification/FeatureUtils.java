package de.alsavan.geneexpbase.classification;

import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;

/**
 * Feature scaling of instances whose data are feature vectors. A feature absent from a vector
 * has the value 0. The statistics are computed on training data, over the features of the data
 * alphabet, and applied in place to training and test data alike; the scaled vectors are dense.
 */
public class FeatureUtils {

    /**
     * Maps the value linearly from [min, max] to [newMin, newMax]; values outside [min, max] are
     * mapped outside the new range. If min equals max, the value is returned unchanged.
     */
    public static double doMinMaxScaling(double value, double min, double max, double newMin, double newMax) {
        if (max == min)
            return value;
        return newMin + (value - min) / (max - min) * (newMax - newMin);
    }

    /**
     * Computes the mean and standard deviation of each feature and standardizes the instances
     * with them.
     */
    public static StandardizationStats standardizeFeatures(InstanceList instances) {
        double[][] values = getValues(instances);
        int numFeatures = instances.getDataAlphabet().size();
        double[] means = new double[numFeatures];
        double[] standardDeviations = new double[numFeatures];
        for (double[] vector : values)
            for (int i = 0; i < numFeatures; i++)
                means[i] += vector[i] / values.length;
        for (double[] vector : values)
            for (int i = 0; i < numFeatures; i++)
                standardDeviations[i] += Math.pow(vector[i] - means[i], 2) / values.length;
        for (int i = 0; i < numFeatures; i++)
            standardDeviations[i] = Math.sqrt(standardDeviations[i]);
        StandardizationStats stats = new StandardizationStats(means, standardDeviations);
        standardizeFeatures(instances, stats);
        return stats;
    }

    /**
     * Replaces each feature value by its z-score, (value - mean) / standard deviation; a feature
     * without deviation gets 0.
     */
    public static void standardizeFeatures(InstanceList instances, StandardizationStats stats) {
        transform(instances, stats.means.length, (i, value) -> stats.standardDeviations[i] > 0 ? (value - stats.means[i]) / stats.standardDeviations[i] : 0);
    }

    /**
     * Computes the minimum and maximum of each feature and scales the instances with them.
     */
    public static MinMaxScalingStats rangeScaleFeatures(InstanceList instances) {
        double[][] values = getValues(instances);
        int numFeatures = instances.getDataAlphabet().size();
        double[] minima = new double[numFeatures];
        double[] maxima = new double[numFeatures];
        for (int i = 0; i < numFeatures; i++) {
            minima[i] = Double.MAX_VALUE;
            maxima[i] = -Double.MAX_VALUE;
            for (double[] vector : values) {
                minima[i] = Math.min(minima[i], vector[i]);
                maxima[i] = Math.max(maxima[i], vector[i]);
            }
        }
        MinMaxScalingStats stats = new MinMaxScalingStats(minima, maxima);
        rangeScaleFeatures(instances, stats);
        return stats;
    }

    /**
     * Maps each feature value from the feature's [minimum, maximum] to [0, 1]; a feature without
     * range gets 0.
     */
    public static void rangeScaleFeatures(InstanceList instances, MinMaxScalingStats stats) {
        transform(instances, stats.minima.length, (i, value) -> stats.maxima[i] > stats.minima[i] ? doMinMaxScaling(value, stats.minima[i], stats.maxima[i], 0, 1) : 0);
    }

    private interface FeatureTransformation {
        double apply(int featureIndex, double value);
    }

    /**
     * @return The feature values of each instance as a dense array over the data alphabet.
     */
    private static double[][] getValues(InstanceList instances) {
        int numFeatures = instances.getDataAlphabet().size();
        return instances.stream().map(instance -> getDenseValues((FeatureVector) instance.getData(), numFeatures)).toArray(double[][]::new);
    }

    /**
     * @return The values of the first numFeatures features of the vector.
     */
    private static double[] getDenseValues(FeatureVector fv, int numFeatures) {
        double[] values = new double[numFeatures];
        for (int loc = 0; loc < fv.numLocations(); loc++)
            if (fv.indexAtLocation(loc) < numFeatures)
                values[fv.indexAtLocation(loc)] = fv.valueAtLocation(loc);
        return values;
    }

    /**
     * Replaces the data of each instance by a dense vector of the transformed values of the first
     * numFeatures features.
     *
     */
    private static void transform(InstanceList instances, int numFeatures, FeatureTransformation transformation) {
        for (Instance instance : instances) {
            FeatureVector fv = (FeatureVector) instance.getData();
            double[] values = getDenseValues(fv, numFeatures);
            for (int i = 0; i < numFeatures; i++)
                values[i] = transformation.apply(i, values[i]);
            boolean locked = instance.isLocked();
            instance.unLock();
            instance.setData(new FeatureVector(fv.getAlphabet(), values));
            if (locked)
                instance.lock();
        }
    }
}
