// Stand-in for the SMAC run-data collection of the outside de.alsavan.smac library, which no registry serves.
package de.alsavan.smac;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The runs read by {@link SmacLiveRundataCollectionReader}, grouped by configuration. A configuration is identified
 * by its settings, since SMAC numbers its <tt>@pc-id</tt>s per file.
 */
public class SmacLiveRundataCollection {
    /**
     * The runs of each configuration, by its settings, in the order the configurations were first seen.
     */
    private final Map<Map<String, String>, ConfigurationRuns> runsBySettings = new LinkedHashMap<>();
    private final Set<String> instanceNames = new HashSet<>();

    void addRun(int pcId, Map<String, String> settings, String instanceName, double quality) {
        ConfigurationRuns runs = runsBySettings.computeIfAbsent(settings, s -> new ConfigurationRuns(pcId));
        runs.instanceNames.add(instanceName);
        runs.qualitySum += quality;
        runs.numRuns++;
        instanceNames.add(instanceName);
    }

    /**
     * @param n The maximum number of configurations to return.
     * @return The configurations with a run on every instance seen in the collection, lowest (best) average
     * quality over their runs first, at most <tt>n</tt>.
     */
    public List<FullyEvaluatedConfiguration> getBestFullyEvaluatedConfigurations(int n) {
        return runsBySettings.entrySet().stream()
                .filter(e -> e.getValue().instanceNames.containsAll(instanceNames))
                .map(e -> new FullyEvaluatedConfiguration(e.getValue().pcId, e.getValue().qualitySum / e.getValue().numRuns, e.getKey()))
                .sorted(Comparator.comparingDouble(FullyEvaluatedConfiguration::getAvgQuality))
                .limit(n)
                .collect(Collectors.toList());
    }

    private static class ConfigurationRuns {
        private final int pcId;
        private final Set<String> instanceNames = new HashSet<>();
        private double qualitySum;
        private int numRuns;

        private ConfigurationRuns(int pcId) {
            this.pcId = pcId;
        }
    }
}
