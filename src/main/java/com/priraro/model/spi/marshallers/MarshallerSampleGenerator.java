package com.priraro.model.spi.marshallers;

import com.priraro.inject.Contract;

import java.io.OutputStream;

/**
 * Generates sample data and writes to an output stream.
 * The usage for the sample is up to whatever invokes it. The
 * most common use is to display sample data in a format to
 * an end-user for review.
 */
@Contract
public interface MarshallerSampleGenerator<T> {

    /**
     * Writes sample data to the output stream.
     *
     * @param out      the stream to write to.
     * @param mimeType the mime type to search for that specifies the marshal/unmarshal
     *                 behavior.
     * @param type     the class type for the target object.
     */
    void generateSample(Class<T> type, OutputStream out, String mimeType);

}
