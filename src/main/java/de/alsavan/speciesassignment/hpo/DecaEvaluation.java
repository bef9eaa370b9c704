/*
 * Runs a one-off evaluation of a stored DECA configuration: it starts the HPO server in-process on
 * port 32100, then the inherited client uses the overridden path, endpoint, instance and port to
 * request and print a score.
 */
package de.alsavan.speciesassignment.hpo;

import de.alsavan.geneexpbase.hpo.HttpParamOptClient;

import java.nio.file.Path;
import java.util.List;

public class DecaEvaluation extends HttpParamOptClient {
    private static final int PORT = 32100;
    /**
     * Relative paths built with Path.of, so the separator follows the platform; only the minimal
     * extended configuration is returned by getConfigurationPath.
     */
    public final static String DECA_ME_CONFIG = Path.of("nni", "configurations", "deca", "maxent", "best_configuration.properties").toString();
    public final static String DECA_GNORMPLUS_EXTENDED_CONFIG = Path.of("nni", "configurations", "deca", "gnormplus_extended", "best_configuration.properties").toString();
    public final static String DECA_GNORMPLUS_EXTENDED_MINIMAL_CONFIG = Path.of("nni", "configurations", "deca", "gnormplus_extended", "best_configuration_minimal.properties").toString();
    public final static String DECA_GNORMPLUS_CONFIG = Path.of("nonparametric-assigner-configurations", "gnormplus_assigner.properties").toString();

    public static void main(String[] args) throws Exception {
        SaHpoServer.main(new String[]{String.valueOf(PORT)});
        // Gives the server three seconds to come up before the client sends its request.
        Thread.sleep(3000);
        DecaEvaluation client = new DecaEvaluation();
        client.printEvaluationResult();
        System.exit(0);
    }

    @Override
    protected String getConfigurationPath() {
        return DECA_GNORMPLUS_EXTENDED_MINIMAL_CONFIG;
    }

    @Override
    protected String getEvaluationEndpoint() {
        return "get_deca_eval_score";
    }

    @Override
    protected List<String> getInstances() {
        return List.of("deca-all-testsplit-0 me");
    }

    @Override
    protected int getPort() {
        return PORT;
    }

}
