/*
 * Reads SMAC run data from a fixed output directory, takes the best fully evaluated configuration,
 * prints its ID, average quality and settings with legacy parameter names renamed, and then asks
 * an in-process HPO server for its development score. The score request rebuilds the settings as a
 * configuration map, forces the ML species assigner and enables two score features before sending
 * it.
 */
package de.alsavan.speciesassignment.hpo;

import de.alsavan.geneexpbase.hpo.HttpParamOptClient;
import de.alsavan.smac.FullyEvaluatedConfiguration;
import de.alsavan.smac.SmacLiveRundataCollection;
import de.alsavan.smac.SmacLiveRundataCollectionReader;
import de.alsavan.speciesassignment.Configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintBestSmacConfiguration {

    /**
     * Maps old setting names to their current names; for example, species_assignmentDalgorithm is
     * printed as species_assignmentDmlDalgorithm.
     */
    private final static Map<String, String> legacyParameterMap = Map.of(
            "species_assignmentDalgorithm", "species_assignmentDmlDalgorithm",
            "species_assignmentDminmax_scale_features", "species_assignmentDmlDminmax_scale_features",
            "species_assignmentDstandardize_features", "species_assignmentDmlDstandardize_features"
    );
    public static void main(String[] args) throws Exception {
        int port = 32100;
        SaHpoServer.main(new String[]{String.valueOf(port)});
        SmacLiveRundataCollectionReader collectionReader = new SmacLiveRundataCollectionReader();
        String smacDataPath = "smac-output-species-round5/species_assignment_ml_me";
        SmacLiveRundataCollection collection = collectionReader.read(new File(smacDataPath));
        // The argument 1 limits the result to at most one configuration; when none exists the loop
        // body never runs and only the error message is printed.
        List<FullyEvaluatedConfiguration>  bestConfigurations = collection.getBestFullyEvaluatedConfigurations(1);
        if (bestConfigurations.isEmpty())
            System.err.println("No evaluated configurations found.");
        for (var c : bestConfigurations) {
            System.out.println(c.getPcid() + ": " + c.getAvgQuality());
            Map<String, String> settings = c.getConfiguration().getSettings();
            // map legacy parameter names to their current names
            List<String> keysToRemove = new ArrayList<>();
            Map<String, String> settingsWithChangedKey = new HashMap<>();
            for (String k : settings.keySet()) {
                if (legacyParameterMap.containsKey(k)) {
                    settingsWithChangedKey.put(legacyParameterMap.get(k), settings.get(k));
                    keysToRemove.add(k);
                }
            }
            // Renamed keys are collected during the loop and removed afterwards, because standard
            // Java maps do not allow structural changes while their key set is being iterated.
            keysToRemove.forEach(settings::remove);
            settings.putAll(settingsWithChangedKey);
            for (String k : settings.keySet()) {
                System.out.println(k + " = " + settings.get(k));
            }

            Map<String, Object> settingsAsConfigurationMap = c.getConfiguration().getSettingsAsConfigurationMap();
            settingsAsConfigurationMap.put("-species_assigner", "de.alsavan.speciesassignment.mlcandidateranker.MLSpeciesAssigner");
            settingsAsConfigurationMap.put(Configuration.dot("species_assignment", "ml", "use_syn_tax_score_feature"), "true");
            settingsAsConfigurationMap.put(Configuration.dot("species_assignment", "ml", "use_docleveltax_score_feature"), "true");
            // Scores the configuration on the speciescustom-all-dev instance through the custom
            // species endpoint, on the same port the server was started on.
            String devScore = HttpParamOptClient.requestScoreFromServer(settingsAsConfigurationMap, "speciescustom-all-dev", "", "get_species_custom_eval_score", port);
            System.out.println("Dev score: " + devScore);

            System.out.println();
        }
        System.exit(0);
    }
}
