package com.priraro.model.spi.marshallers;

import com.priraro.inject.Contract;
import com.priraro.model.spi.publishers.Publisher;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads some type of data from an input stream and
 * constructs an instance of the designated type.
 */
@Contract
public interface Marshaller<T> extends Publisher<T> {

    /**
     * Constructs a full java instance from the input data.
     *
     * @param type the class instance to return.
     * @param in   the input stream containing the data
     * @param mediaType the expected mime type, e.g., application/json
     * @return the java object instance
     * @throws IOException if anything goes wonky
     */
    public T read(Class<?> type, InputStream in, String mediaType)  throws IOException;

}
