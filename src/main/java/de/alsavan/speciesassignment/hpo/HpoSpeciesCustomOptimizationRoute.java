/*
 * Optimization route for the custom species corpus alone, registered under the endpoint name that
 * SpeciesCustomEvaluation and PrintBestSmacConfiguration request; it uses one split and a
 * development sampling frequency of zero, inheriting the rest from HpoSpeciesOptimizationRoute.
 */
package de.alsavan.speciesassignment.hpo;

import de.alsavan.geneexpbase.hpo.HpoCorpusRegistry;
import de.alsavan.geneexpbase.hpo.HpoInstance;
import de.alsavan.speciesassignment.Configuration;

import java.util.List;

public class HpoSpeciesCustomOptimizationRoute extends HpoSpeciesOptimizationRoute {

    public HpoSpeciesCustomOptimizationRoute(Configuration configuration) {
        super(configuration);
    }

    @Override
    public String getRouteEndpoint() {
        return "get_species_custom_eval_score";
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
        return List.of(HpoCorpusRegistry.speciesCustom());
    }
}
