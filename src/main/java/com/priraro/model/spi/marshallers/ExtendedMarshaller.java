package com.priraro.model.spi.marshallers;

import com.priraro.model.spi.publishers.ExtendedPublisher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * An extended marshaller that can be configured with input parameters
 */
public interface ExtendedMarshaller<T> extends Marshaller<T>, ExtendedPublisher<T> {

    /**
     * Constructs a full java instance from the input data.
     *
     * @param type the class instance to return.
     * @param in   the input stream containing the data
     * @param mediaType the expected mime type, e.g., application/json
     * @param params optional parameters to configure the publisher
     * @return the java object instance
     * @throws IOException if anything goes wonky
     */
    public T read(Class<?> type, InputStream in, String mediaType, Map<String, Object> params)  throws IOException;

}
