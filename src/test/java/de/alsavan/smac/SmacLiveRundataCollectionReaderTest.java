package de.alsavan.smac;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class SmacLiveRundataCollectionReaderTest {

    // Two files (a stream of runs, then an array) over two instances. Ids restart in the second file, where
    // @pc-id 1 and @pisp-id 1 and 2 name other objects than in the first. Averages worked out by hand: the one
    // first seen as @pc-id 3 of the first file -0.95, the legacy-named configuration -0.82, @pc-id 1 of the first
    // file -0.75; @pc-id 2 of the first file averages -0.99 but ran on the train split only.
    @Test
    void fullyEvaluatedConfigurationsBestFirstWithBackReferencesPerFile() throws Exception {
        SmacLiveRundataCollection collection = new SmacLiveRundataCollectionReader().read(new File("src/test/resources/smac/species_assignment_ml_me"));

        List<FullyEvaluatedConfiguration> best = collection.getBestFullyEvaluatedConfigurations(10);

        assertArrayEquals(new double[]{-0.95, -0.82, -0.75}, best.stream().mapToDouble(FullyEvaluatedConfiguration::getAvgQuality).toArray(), 1e-9);
        assertArrayEquals(new int[]{3, 1, 1}, best.stream().mapToInt(FullyEvaluatedConfiguration::getPcid).toArray());
        assertEquals("true", best.get(1).getConfiguration().getSettings().get("species_assignmentDstandardize_features"));
        assertEquals("true", best.get(1).getConfiguration().getSettingsAsConfigurationMap().get("species_assignment.standardize_features"));
        assertEquals(1, collection.getBestFullyEvaluatedConfigurations(1).size());
    }

    @Test
    void missingDirectoryGivesNoConfigurations() throws Exception {
        assertTrue(new SmacLiveRundataCollectionReader().read(new File("src/test/resources/smac/missing")).getBestFullyEvaluatedConfigurations(1).isEmpty());
    }
}
