package com.priraro.model.spi.publishers;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * A publisher that supports extra parameters for output.
 */
public interface ExtendedPublisher<T> extends Publisher<T> {

    /**
     * Writes out the java instance to the output stream as
     * a serialized representation for the specified mime type.
     *
     * @param value    the java instance to write
     * @param out      the output stream to write to
     * @param mimeType the mime type to search for that specifies the marshal/unmarshal
     *                 behavior.
     * @param params   optional parameters to configure the publisher
     * @throws IOException if anything goes wonky
     */
    public void write(T value, OutputStream out, String mimeType,  Map<String, Object> params) throws IOException;


}
