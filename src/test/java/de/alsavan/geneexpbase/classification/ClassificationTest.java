/*
 * Tests the feature normalization and the SVM classifier on MALLET instances with two features. In
 * the first test, standardization and min-max values are computed on training data, stored in
 * Parameters under the prefix "p", and then applied to an unseen instance. The second test checks
 * that predicted labels map back to the right training labels when the SVM numbers the classes in
 * a different order from the label alphabet.
 */
package de.alsavan.geneexpbase.classification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cc.mallet.types.Alphabet;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.LabelAlphabet;

import de.alsavan.geneexpbase.classification.svm.SVMTrainOptions;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.speciesassignment.mlcandidateranker.FeatureNormalization;

import org.junit.jupiter.api.Test;

class ClassificationTest {

    /**
     * Each row of values fills feature indices 0 and 1. The float label is boxed and looked up in
     * the label alphabet, which adds it if it is new.
     */
    private static InstanceList instances(Alphabet dataAlphabet, LabelAlphabet labelAlphabet, double[][] values, float... labels) {
        InstanceList instances = new InstanceList(dataAlphabet, labelAlphabet);
        for (int i = 0; i < values.length; i++)
            instances.add(new Instance(new FeatureVector(dataAlphabet, new int[]{0, 1}, values[i]), labelAlphabet.lookupLabel(labels[i]), "i" + i, null));
        return instances;
    }

    @Test
    void testFeaturesAreStandardizedThenScaledWithTheTrainingValues() {
        Alphabet dataAlphabet = new Alphabet(new String[]{"a", "b"});
        LabelAlphabet labelAlphabet = new LabelAlphabet();
        // Feature a is 0, 2 and 4, so its mean is 2 and its population variance is 8/3. Feature b
        // is 1 in every row, so it has no deviation.
        InstanceList training = instances(dataAlphabet, labelAlphabet, new double[][]{{0, 1}, {2, 1}, {4, 1}}, 0, 0, 1);
        // Arguments are evaluated left to right, so the range scaling reads values that were
        // already standardized, and its minimum and maximum for a are -1.225 and 1.225.
        Parameters parameters = Parameters.of("p.standardize_features", "true", "p.minmax_scale_features", "true",
                "p.standardization_values", FeatureUtils.standardizeFeatures(training), "p.minmax_scaling_values", FeatureUtils.rangeScaleFeatures(training));
        // Both calls change the training instances in place: 4 becomes a z-score of 1.225, which
        // is the maximum and scales to 1.
        assertEquals(1, ((FeatureVector) training.get(2).getData()).value(0), 1e-9);

        InstanceList test = instances(dataAlphabet, labelAlphabet, new double[][]{{3, 5}}, 0);
        // The prefix "p" makes the normalization read the "p."-prefixed keys.
        new FeatureNormalization("p").applyFeatureNormalization(test, parameters);
        FeatureVector scaled = (FeatureVector) test.get(0).getData();
        // a: z-score (3 - 2) / sqrt(8/3) = 0.612 within [-1.225, 1.225] gives 0.75; min-max first
        // would give -0.765. b has no deviation and gets 0.
        assertEquals(0.75, scaled.value(0), 1e-9);
        assertEquals(0, scaled.value(1), 1e-9);
    }

    @Test
    void svmScoresBelongToTheirLabelsWhateverLabelComesFirst() {
        Alphabet dataAlphabet = new Alphabet(new String[]{"a", "b"});
        LabelAlphabet labelAlphabet = new LabelAlphabet();
        // Registering 0 first gives it label index 0, even though the training data shows label 1
        // first.
        labelAlphabet.lookupLabel(0F);
        // libsvm numbers the classes as they first occur: here label 1 before label 0.
        InstanceList training = instances(dataAlphabet, labelAlphabet, new double[][]{{1, 0}, {0, 1}, {1, 0.1}, {0.1, 1}}, 1, 0, 1, 0);
        SVMTrainOptions options = new SVMTrainOptions();
        options.kernelType = 0;
        options.c = 10;
        options.probability = false;
        SVMClassifier classifier = new SVMClassifier();
        classifier.train(training, options);
        // The training points are separable: rows heavy in a are labeled 1 and rows heavy in b are
        // labeled 0.
        assertEquals(1F, classifier.classify(training.get(0)).getLabeling().getBestLabel().getEntry());
        assertEquals(0F, classifier.classify(training.get(1)).getLabeling().getBestLabel().getEntry());
    }
}
