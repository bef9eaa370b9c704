package de.alsavan.geneexpbase.configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import de.alsavan.java.utilities.FileUtilities;

/**
 * String key-value settings, read from a Java properties file. Keys are built from parts joined by
 * dots, see {@link #dot(String...)}.
 */
public class Configuration extends Properties {

	private static final long serialVersionUID = 7325409116632466317L;

	/**
	 * Joins the given key parts with ".", e.g. <tt>dot("species_assignment", "weights.title")</tt>
	 * gives <tt>species_assignment.weights.title</tt>.
	 */
	public static String dot(String... parts) {
		return String.join(".", parts);
	}

	public Configuration() {
	}

	/**
	 * @param parameters Alternating keys and values.
	 */
	public Configuration(String... parameters) {
		if (parameters.length % 2 == 1)
			throw new IllegalArgumentException("There must be an equal number of keys and values.");
		for (int i = 0; i < parameters.length; i += 2)
			setProperty(parameters[i], parameters[i + 1]);
	}

	public Configuration(File configurationFile) throws IOException {
		try (BufferedReader br = FileUtilities.getReaderFromFile(configurationFile)) {
			load(br);
		}
	}

	/**
	 * Copies all entries of the base configuration.
	 */
	public Configuration(Configuration baseConfiguration) {
		putAll(baseConfiguration);
	}
}
