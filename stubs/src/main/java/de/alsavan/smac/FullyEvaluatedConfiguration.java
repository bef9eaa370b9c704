// Stand-in for the evaluated SMAC configuration of the outside de.alsavan.smac library, which no registry serves.
package de.alsavan.smac;

import java.util.Map;
import java.util.TreeMap;

/**
 * A configuration that has a run on every instance of a {@link SmacLiveRundataCollection}, with its average quality.
 */
public class FullyEvaluatedConfiguration {
    private final int pcId;
    private final double avgQuality;
    private final ParamConfiguration configuration;

    FullyEvaluatedConfiguration(int pcId, double avgQuality, Map<String, String> settings) {
        this.pcId = pcId;
        this.avgQuality = avgQuality;
        this.configuration = new ParamConfiguration(settings);
    }

    /**
     * @return The <tt>@pc-id</tt> of the configuration in the first file it was seen in.
     */
    public int getPcid() {
        return pcId;
    }

    public double getAvgQuality() {
        return avgQuality;
    }

    public ParamConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * The parameter settings of a configuration.
     */
    public static class ParamConfiguration {
        private final Map<String, String> readSettings;
        private final Map<String, String> settings;

        private ParamConfiguration(Map<String, String> settings) {
            this.readSettings = Map.copyOf(settings);
            this.settings = new TreeMap<>(settings);
        }

        /**
         * @return The settings by their SMAC parameter names, e.g. <tt>species_assignmentDmlDalgorithm</tt>;
         * a modifiable map.
         */
        public Map<String, String> getSettings() {
            return settings;
        }

        /**
         * SMAC writes the dots of parameter names as <tt>D</tt>; the configuration keys have their dots back,
         * e.g. <tt>species_assignment.ml.algorithm</tt>.
         *
         * @return A new modifiable map of the settings as read, by their configuration keys; changes to
         * {@link #getSettings()} do not show here.
         */
        public Map<String, Object> getSettingsAsConfigurationMap() {
            Map<String, Object> configurationMap = new TreeMap<>();
            readSettings.forEach((name, value) -> configurationMap.put(name.replace('D', '.'), value));
            return configurationMap;
        }
    }
}
