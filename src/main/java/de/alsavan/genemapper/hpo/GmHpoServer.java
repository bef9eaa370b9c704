package de.alsavan.genemapper.hpo;

import de.alsavan.genemapper.Configuration;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Spark;

/**
 * Serves the lexical ranking optimization route of the gene mapping on 127.0.0.1 at the port
 * given as the first argument, with the settings of <tt>nni/gene_mapping.properties</tt>. Returns
 * once the server is up; the server keeps running on its own threads.
 */
public class GmHpoServer {
    private final static Logger log = LoggerFactory.getLogger(GmHpoServer.class);

    public static void main(String[] args) throws Exception {
        CandidateRetrievalOptimizationRoute route = new CandidateRetrievalOptimizationRoute(new Configuration(new File("nni/gene_mapping.properties")));
        Spark.ipAddress("127.0.0.1");
        Spark.port(Integer.parseInt(args[0]));
        Spark.post("/" + route.getRouteEndpoint(), route);
        Spark.awaitInitialization();
        log.info("Serving the gene mapping optimization route on port {}", args[0]);
    }
}
