package com.priraro.model.spi.publishers;

import com.priraro.common.SimpleReferenceWriteable;
import com.priraro.inject.Contract;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

/**
 * The generic contract to write some type of data to
 * a stream based on the object type.
 */
@Contract
public interface Publisher<T> {

    /**
     * Return a list of supported media types, first item corresponds to the default mime type.
     *
     * @return the list of supported media types. Could be null.
     */
    Set<String> getSupportedMediaTypes();

    /**
     * Writes out the java instance to the output stream as
     * a serialized representation for the specified mime type.
     *
     * @param value    the java instance to write
     * @param out      the output stream to write to
     * @param mimeType the mime type to search for that specifies the marshal/unmarshal
     *                 behavior.
     * @throws IOException if anything goes wonky
     */
    void write(T value, OutputStream out, String mimeType) throws IOException;

    /**
     * Writes out the java instance to the output stream as
     * a serialized representation for the specified mime type.
     *
     * @param value             the java instance to write
     * @param out               the output stream to write to
     * @param mimeTypeSelected  a writeable reference to contain after-the-fact the actual MIME type used for the
     *                          translation.
     * @param mimeType          the mime type to search for that specifies the marshal/unmarshal
     *                          behavior.
     * @throws IOException if anything goes wonky
     */
    void write(T value, OutputStream out, SimpleReferenceWriteable<String> mimeTypeSelected, String mimeType) throws IOException;
}
