package de.alsavan.speciesassignment.services;

import de.alsavan.java.utilities.FileUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Opens the data files of the services: the file of the given name if it exists, otherwise the
 * classpath resource of that name. Names ending with ".gz" are read as gzip.
 */
class DataFiles {
    static BufferedReader getReader(String name) throws IOException {
        File file = new File(name);
        if (file.exists())
            return FileUtilities.getReaderFromFile(file);
        InputStream is = DataFiles.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
        if (is == null)
            throw new FileNotFoundException("There is neither a file nor a classpath resource " + name + ".");
        if (name.endsWith(".gz"))
            is = new GZIPInputStream(is);
        return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
    }
}
