// Stand-in for the RankLibRanker class of the outside de.alsavan.ml library, which no registry serves. It hands the
// learning to rank on to the served RankLib fork com.o19s:RankyMcRankFace.
package de.alsavan.ml;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Alphabet;
import cc.mallet.types.AlphabetCarrying;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Label;
import cc.mallet.types.LabelAlphabet;

import ciir.umass.edu.learning.DataPoint;
import ciir.umass.edu.learning.RANKER_TYPE;
import ciir.umass.edu.learning.RankList;
import ciir.umass.edu.learning.Ranker;
import ciir.umass.edu.learning.RankerFactory;
import ciir.umass.edu.learning.RankerTrainer;
import ciir.umass.edu.learning.SparseDataPoint;
import ciir.umass.edu.metric.MetricScorerFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * A learning to rank model over MALLET instances whose data are feature vectors. Training takes
 * the instances of equal name as one query and the label value (e.g. 1 for a correct and 0 for a
 * wrong candidate) as relevance. The model is kept as RankLib's model text, so it survives Java
 * serialization.
 */
public class RankLibRanker implements AlphabetCarrying, Serializable {
    private static final long serialVersionUID = 1L;
    private final Pipe instancePipe;
    private final Alphabet dataAlphabet;
    private final LabelAlphabet targetAlphabet;
    private final String model;
    private transient Ranker ranker;

    /**
     * Trains the ranker.
     *
     * @param instances The training instances; their pipe becomes the instance pipe.
     * @param algorithm A RankLib ranker type, e.g. COOR_ASCENT or LAMBDAMART.
     * @param metric    The metric to optimize, e.g. NDCG, MAP or ERR.
     * @param k         The cutoff of the metric.
     */
    public RankLibRanker(InstanceList instances, String algorithm, String metric, int k) {
        instancePipe = instances.getPipe();
        dataAlphabet = instances.getDataAlphabet();
        targetAlphabet = (LabelAlphabet) instances.getTargetAlphabet();
        Map<Object, List<DataPoint>> queries = new LinkedHashMap<>();
        for (Instance instance : instances) {
            List<DataPoint> query = queries.computeIfAbsent(instance.getName(), q -> new ArrayList<>());
            query.add(toDataPoint(instance, queries.size()));
        }
        List<RankList> samples = new ArrayList<>();
        queries.values().forEach(dataPoints -> samples.add(new RankList(dataPoints)));
        int[] features = IntStream.rangeClosed(1, dataAlphabet.size()).toArray();
        ranker = new RankerTrainer().train(RANKER_TYPE.valueOf(algorithm.toUpperCase()), samples, features, new MetricScorerFactory().createScorer(metric + "@" + k));
        model = ranker.model();
    }

    /**
     * Absent features have the value 0. The last feature of the alphabet is always written, since
     * RankLib reads no feature beyond the highest number it has seen in the JVM.
     *
     * @param queryNumber Distinguishes the queries; RankLib caches values per query.
     */
    private DataPoint toDataPoint(Instance instance, int queryNumber) {
        double[] values = new double[dataAlphabet.size()];
        FeatureVector fv = (FeatureVector) instance.getData();
        for (int loc = 0; loc < fv.numLocations(); loc++)
            values[fv.indexAtLocation(loc)] = fv.valueAtLocation(loc);
        StringBuilder sb = new StringBuilder();
        sb.append(instance.getTarget() != null ? ((Number) ((Label) instance.getTarget()).getEntry()).floatValue() : 0).append(" qid:").append(queryNumber);
        for (int i = 0; i < values.length; i++)
            if (values[i] != 0 || i == values.length - 1)
                sb.append(' ').append(i + 1).append(':').append((float) values[i]);
        return new SparseDataPoint(sb.toString());
    }

    /**
     * Scores the instances, which are the candidates of one query, and sets each score as the
     * instance property "score" (a Double, higher is better).
     *
     * @return The instances.
     */
    public InstanceList rank(InstanceList instances) {
        for (Instance instance : instances)
            instance.setProperty("score", ranker.eval(toDataPoint(instance, 0)));
        return instances;
    }

    public Pipe getInstancePipe() {
        return instancePipe;
    }

    @Override
    public Alphabet getAlphabet() {
        return dataAlphabet;
    }

    public LabelAlphabet getTargetAlphabet() {
        return targetAlphabet;
    }

    @Override
    public Alphabet[] getAlphabets() {
        return new Alphabet[]{dataAlphabet, targetAlphabet};
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        ranker = new RankerFactory().loadRankerFromString(model);
    }
}
