package de.alsavan.speciesassignment.hpo;

import de.alsavan.speciesassignment.Configuration;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Spark;

/**
 * Serves the species assignment optimization routes on 127.0.0.1 at the port given as the first
 * argument, with the settings of <tt>nni/species_assignment.properties</tt>. Returns once the
 * server is up; the server keeps running on its own threads.
 */
public class SaHpoServer {
    private final static Logger log = LoggerFactory.getLogger(SaHpoServer.class);

    public static void main(String[] args) throws Exception {
        Configuration configuration = new Configuration(new de.alsavan.geneexpbase.configuration.Configuration(new File("nni/species_assignment.properties")));
        Spark.ipAddress("127.0.0.1");
        Spark.port(Integer.parseInt(args[0]));
        for (HpoSpeciesOptimizationRoute route : List.of(new HpoDecaOptimizationRoute(configuration), new HpoSpeciesCustomOptimizationRoute(configuration)))
            Spark.post("/" + route.getRouteEndpoint(), route);
        Spark.awaitInitialization();
        log.info("Serving the species assignment optimization routes on port {}", args[0]);
    }
}
