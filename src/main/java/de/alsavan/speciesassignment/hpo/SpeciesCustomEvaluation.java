/*
 * Starts the HPO server in-process on port 32100, waits three seconds, and lets the inherited
 * client request and print the custom species corpus score for the extended GNormPlus best
 * configuration on test split 0.
 */
package de.alsavan.speciesassignment.hpo;

import de.alsavan.geneexpbase.hpo.HttpParamOptClient;

import java.nio.file.Path;
import java.util.List;

public class SpeciesCustomEvaluation extends HttpParamOptClient {
    private static final int PORT = 32100;
    public final static String DECA_GNORMPLUS_EXTENDED_CONFIG = Path.of("nni", "configurations", "deca", "gnormplus_extended", "best_configuration.properties").toString();

    public static void main(String[] args) throws Exception {
        SaHpoServer.main(new String[]{String.valueOf(PORT)});
        Thread.sleep(3000);
        SpeciesCustomEvaluation client = new SpeciesCustomEvaluation();
        client.printEvaluationResult();
        // Exits explicitly so the process ends even if the server started above is still running.
        System.exit(0);
    }

    @Override
    protected String getConfigurationPath() {
        return DECA_GNORMPLUS_EXTENDED_CONFIG;
    }

    @Override
    protected String getEvaluationEndpoint() {
        return "get_species_custom_eval_score";
    }

    @Override
    protected List<String> getInstances() {
        return List.of("speciescustom-all-testsplit-0 gnormplus_extended");
    }

    @Override
    protected int getPort() {
        return PORT;
    }

}
