// Stand-in for the IOStreamUtilities class of the outside de.alsavan.java.utilities library, which no registry serves.
package de.alsavan.java.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class IOStreamUtilities {

	/**
	 * Reads the whole stream as UTF-8, keeping every line break and all indentation.
	 */
	public static String getStringFromInputStream(InputStream is) throws IOException {
		try (InputStream in = is) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
