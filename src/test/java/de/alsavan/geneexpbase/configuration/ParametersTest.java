/*
 * Loads a properties file into Parameters and checks the typed getters, per-run usage tracking,
 * sub-configurations and storing. A typed read converts the string once and keeps the converted
 * value. Tracking under a name records every key read after tracking starts, including keys that
 * are missing. Store can write either all keys or only those that were marked as SMAC keys.
 */
package de.alsavan.geneexpbase.configuration;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParametersTest {

	@TempDir
	Path dir;

	@Test
	void loadsConvertsTracksAndStores() throws Exception {
		File source = dir.resolve("params.properties").toFile();
		Files.writeString(source.toPath(), "threshold = 0.5\nwindow = 3\nuse_cache = true\nname = dypsis\n");
		Parameters p = Parameters.load(source);

		// Marks the keys loaded so far. "added_later" is put afterwards and so is not among them.
		p.setKeysGivenBySmac();
		p.startParameterUsageTracking("run");
		assertEquals(0.5, p.getDouble("threshold"));
		// The converted value replaces the string.
		assertEquals(Double.valueOf(0.5), p.get((Object) "threshold"));
		// When the key is present, its stored value wins over the default.
		assertEquals(3, p.getInt("window", 7));
		assertEquals(7, p.getInt("absent_int", 7));
		assertTrue(p.getBoolean("use_cache"));
		p.put("added_later", "x");
		// A missing key throws, and the message names the key.
		IllegalArgumentException missing = assertThrows(IllegalArgumentException.class, () -> p.getString("absent"));
		assertTrue(missing.getMessage().contains("absent"));

		// The failed read of "absent" is still tracked.
		assertEquals(Set.of("threshold", "window", "use_cache", "absent"), Set.copyOf(p.getTrackedParameters("run")));
		// Removing "absent" leaves only real keys to be copied into the new Parameters.
		p.remove("absent");
		Parameters sub = new Parameters(p);
		sub.startParameterUsageTracking("run");
		sub.getInt("window");
		// The value is the Integer 3, because the getInt on the source converted it.
		assertEquals(Parameters.of("window", 3), sub.getTrackedSubConfiguration("run"));
		// A run name that was never started cannot give a sub-configuration.
		assertThrows(IllegalArgumentException.class, () -> sub.getTrackedSubConfiguration("other"));

		File all = dir.resolve("all.properties").toFile();
		File smac = dir.resolve("smac.properties").toFile();
		p.store(all, false);
		p.store(smac, true);
		assertEquals(Set.of("threshold = 0.5", "window = 3", "use_cache = true", "name = dypsis", "added_later = x"),
				Set.copyOf(Files.readAllLines(all.toPath())));
		assertFalse(Files.readString(smac.toPath()).contains("added_later"));
		// The SMAC file holds only the four keys that were loaded before the marking.
		assertEquals(4, Files.readAllLines(smac.toPath()).size());
		assertEquals("dypsis", new Parameters(all).getString("name"));
	}

	@Test
	void subConfigurationLeavesOutAbsentKeysReadWithDefault() {
		Parameters p = Parameters.of("window", "3");
		p.startParameterUsageTracking("run");
		// A read that falls back to its default is not part of the tracked sub-configuration.
		assertEquals(7, p.getOrDefault("absent", 7));
		p.getInt("window");
		assertEquals(Parameters.of("window", 3), p.getTrackedSubConfiguration("run"));
	}
}
