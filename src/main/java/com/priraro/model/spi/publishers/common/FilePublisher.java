package com.priraro.model.spi.publishers.common;

import com.priraro.common.SimpleReferenceWriteable;
import com.priraro.common.api.SupportedTargets;
import com.priraro.inject.ServiceRank;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimetypesFileTypeMap;
import javax.inject.Singleton;

/**
 * Handles writing content of a File or InputStream.
 * The variable data is ultimately an InputStream and a
 * MIME type could potentially be provided to better align
 * with how the binary source wants to present itself to
 * the media server.
 */
@Singleton
@ServiceRank(4)
@SupportedTargets({File.class, InputStream.class})
public class FilePublisher extends AbstractPublisher<Object> {

    // Bytes copied per read.
    final static int CHUNK_SIZE = 512;
    private static final MimetypesFileTypeMap map = new MimetypesFileTypeMap();

    // copies the content of the file or stream into the output stream
    @Override
    public void write(final Object value, final OutputStream out, final String mimeType) throws IOException {
        // With a null out, nothing is opened or read, and a given InputStream is not closed.
        if (null != out) {
            // Any value that is not a File is cast to InputStream; other types raise
            // ClassCastException.
            final InputStream inputStream = (File.class.isInstance(value))
                    ? (new FileInputStream(File.class.cast(value)))
                    : (InputStream.class.cast(value));

            final InputStream bufferedInputStream = new BufferedInputStream(inputStream);
            try {
                byte[] buf = new byte[CHUNK_SIZE]; // reusable
                for (int len; -1 != (len = bufferedInputStream.read(buf)); ) {
                    out.write(buf, 0, len);
                }
            } finally {
                // Closing the buffer also closes the wrapped stream, including a caller's
                // InputStream; out stays open.
                bufferedInputStream.close();
            }
        }
    }

    // for files, selects the content type detected from the file name when it fits the requested type
    @Override
    public void write(final Object value, final OutputStream out, final SimpleReferenceWriteable<String> mimeTypeSelected, final String mimeType) throws IOException {
        if ((null != mimeTypeSelected) && File.class.isInstance(value)) {

            final String detectedType = map.getContentType(File.class.cast(value));
            // This is a substring test: detected "text/plain" fits "text/plain, text/html". A null
            // request accepts any detected type.
            if ((null != detectedType) && ((null == mimeType) || mimeType.contains(detectedType))) {
                mimeTypeSelected.set(detectedType);
            }

        }
        // The base class negotiation is skipped; the original mimeType is passed on even when a
        // type was detected.
        write(value, out, mimeType);
    }
}
