package de.alsavan.genemapper.resources;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Decompresses a bzip2 file made of several concatenated bzip2 streams, such as the Wikipedia
 * multistream dumps. Reading goes on across the stream boundaries up to the end of the input.
 */
public class MultiStreamBZip2InputStream extends BZip2CompressorInputStream {

    public MultiStreamBZip2InputStream(InputStream compressed) throws IOException {
        super(compressed, true);
    }
}
