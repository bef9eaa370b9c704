/*
 * Adapts an SVM model to the MALLET Classifier interface. train stores the model built by
 * SVM.train together with the training pipe, and classify must run after it. classify reads that
 * model, turns SVM.predict scores into a LabelVector ordered by label index, and expands a single
 * two-class score into an opposite pair.
 */
package de.alsavan.geneexpbase.classification;

import cc.mallet.classify.Classification;
import cc.mallet.classify.Classifier;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.LabelVector;

import de.alsavan.geneexpbase.classification.svm.SVM;
import de.alsavan.geneexpbase.classification.svm.SVMModel;
import de.alsavan.geneexpbase.classification.svm.SVMTrainOptions;

import libsvm.svm_model;

public class SVMClassifier extends Classifier {
	private SVMModel model;
	
	@Override
	public Classification classify(Instance instance) {
		svm_model svmModel = this.model.svmModel;
		// Only probability-trained models or two-class models are accepted here.
		if (!model.trainOptions.probability && svmModel.nr_class!=2)
			throw new IllegalArgumentException("This method can only be used for "
					+ "two-class problems or when the SVM was trained with probability "
					+ "estimates.");
	
		double[] scores = SVM.predict(instance, model);
		// in 2-class problems libsvm returns one score value only. We want
		// to convert that to two label-score pairs.
		if (scores.length==1) {
			double[] fullScores = new double[2];
			fullScores[0] = scores[0];
			// A single score of 0.8 becomes the pair [0.8, -0.8].
			fullScores[1] = -1* scores[0];
			scores = fullScores;
		} 
		double[] orderedScores = new double[scores.length];
		for (int i = 0; i < scores.length; i++) {
			// libsvm's score order follows svmModel.label, so with label {1, 0}, scores[0] lands
			// at index 1.
			final int labelIndex = svmModel.label[i];
			orderedScores[labelIndex] = scores[i]; // TODO labels could be negative. Then, this would throw an exception.
		}
		
		return new Classification(instance, this, new LabelVector(getLabelAlphabet(), orderedScores));
	}
	
	public void train(InstanceList instances, SVMTrainOptions options) {
		this.model = SVM.train(instances, options);
		this.instancePipe = instances.getPipe();
	}
}
