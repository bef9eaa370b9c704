package de.alsavan.geneexpbase.classification.svm;

import java.io.Serializable;

import libsvm.svm_model;

/**
 * A trained libsvm model with the options it was trained with.
 */
public class SVMModel implements Serializable {
    private static final long serialVersionUID = 4125962542180932066L;
    public svm_model svmModel;
    public SVMTrainOptions trainOptions;
}
