package de.alsavan.geneexpbase.classification.svm;

import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Label;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

/**
 * Trains and applies libsvm models on MALLET instances whose data are feature vectors. The libsvm
 * class label of an instance is the index of its label in the label alphabet, and feature index
 * i is libsvm node index i + 1.
 */
public class SVM {

    static {
        svm.svm_set_print_string_function(s -> { });
    }

    public static SVMModel train(InstanceList instances, SVMTrainOptions options) {
        svm_problem problem = new svm_problem();
        problem.l = instances.size();
        problem.x = new svm_node[problem.l][];
        problem.y = new double[problem.l];
        for (int i = 0; i < problem.l; i++) {
            Instance instance = instances.get(i);
            problem.x[i] = getNodes(instance);
            problem.y[i] = ((Label) instance.getTarget()).getIndex();
        }
        svm_parameter parameter = new svm_parameter();
        parameter.svm_type = options.svmType;
        parameter.kernel_type = options.kernelType;
        parameter.C = options.c;
        parameter.gamma = options.gamma;
        parameter.coef0 = options.coef0;
        parameter.degree = options.degree;
        parameter.probability = options.probability ? 1 : 0;
        parameter.cache_size = 100;
        parameter.eps = 0.001;
        parameter.nu = 0.5;
        parameter.p = 0.1;
        parameter.shrinking = 1;
        String error = svm.svm_check_parameter(problem, parameter);
        if (error != null)
            throw new IllegalArgumentException(error);
        SVMModel model = new SVMModel();
        model.svmModel = svm.svm_train(problem, parameter);
        model.trainOptions = options;
        return model;
    }

    /**
     * @return The probability of each class if the model was trained with probability estimates,
     * else the decision values; both in the order of the model's labels.
     */
    public static double[] predict(Instance instance, SVMModel model) {
        svm_model svmModel = model.svmModel;
        svm_node[] nodes = getNodes(instance);
        if (model.trainOptions.probability) {
            double[] probabilities = new double[svmModel.nr_class];
            svm.svm_predict_probability(svmModel, nodes, probabilities);
            return probabilities;
        }
        double[] decisionValues = new double[svmModel.nr_class * (svmModel.nr_class - 1) / 2];
        svm.svm_predict_values(svmModel, nodes, decisionValues);
        return decisionValues;
    }

    private static svm_node[] getNodes(Instance instance) {
        FeatureVector fv = (FeatureVector) instance.getData();
        svm_node[] nodes = new svm_node[fv.numLocations()];
        for (int loc = 0; loc < nodes.length; loc++) {
            nodes[loc] = new svm_node();
            nodes[loc].index = fv.indexAtLocation(loc) + 1;
            nodes[loc].value = fv.valueAtLocation(loc);
        }
        return nodes;
    }
}
