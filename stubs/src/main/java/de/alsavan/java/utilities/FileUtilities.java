// Stand-in for the FileUtilities class of the outside de.alsavan.java.utilities library, which no registry serves.
package de.alsavan.java.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Opens files for reading and writing. Files are read as gzip when they begin with the gzip magic
 * bytes and written as gzip when their name ends with <tt>.gz</tt>. Text is UTF-8.
 */
public class FileUtilities {

	public static BufferedInputStream getInputStreamFromFile(File file) throws IOException {
		BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
		is.mark(2);
		int first = is.read();
		int second = is.read();
		is.reset();
		if (first == 0x1f && second == 0x8b)
			return new BufferedInputStream(new GZIPInputStream(is));
		return is;
	}

	public static BufferedOutputStream getOutputStreamToFile(File file) throws IOException {
		OutputStream os = new FileOutputStream(file);
		if (file.getName().endsWith(".gz"))
			os = new GZIPOutputStream(os);
		return new BufferedOutputStream(os);
	}

	public static BufferedReader getReaderFromFile(File file) throws IOException {
		InputStream is = getInputStreamFromFile(file);
		return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
	}

	public static BufferedWriter getWriterToFile(File file) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(getOutputStreamToFile(file), StandardCharsets.UTF_8));
	}
}
