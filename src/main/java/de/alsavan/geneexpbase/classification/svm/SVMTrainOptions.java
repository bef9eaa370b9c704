package de.alsavan.geneexpbase.classification.svm;

import java.io.Serializable;

import libsvm.svm_parameter;

/**
 * The libsvm training parameters. Types are the constants of {@link svm_parameter}, e.g. svm type
 * 0 (C-SVC) and kernel type 2 (RBF).
 */
public class SVMTrainOptions implements Serializable {
    private static final long serialVersionUID = -2375146087395602297L;
    public int svmType;
    public int kernelType;
    public double c;
    public double gamma;
    public double coef0;
    public int degree;
    /**
     * Whether the model gives probability estimates instead of decision values.
     */
    public boolean probability;
}
