/*
 * Optimization route that evaluates only the DECA corpus, answering the endpoint name
 * DecaEvaluation requests, with a single split and a development sampling frequency of zero;
 * everything else comes from HpoSpeciesOptimizationRoute.
 */
package de.alsavan.speciesassignment.hpo;

import de.alsavan.geneexpbase.hpo.HpoCorpusRegistry;
import de.alsavan.geneexpbase.hpo.HpoInstance;
import de.alsavan.speciesassignment.Configuration;

import java.util.List;

public class HpoDecaOptimizationRoute extends HpoSpeciesOptimizationRoute {

    public HpoDecaOptimizationRoute(Configuration configuration) {
        super(configuration);
    }

    @Override
    public String getRouteEndpoint() {
        return "get_deca_eval_score";
    }

    @Override
    public int getNumSplits() {
        return 1;
    }

    @Override
    public int getDevSamplingFrequency() {
        return 0;
    }

    @Override
    protected List<HpoInstance> getActiveCorpora() {
        return List.of(HpoCorpusRegistry.deca());
    }
}
