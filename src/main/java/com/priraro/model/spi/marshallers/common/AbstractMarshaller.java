package com.priraro.model.spi.marshallers.common;

import com.priraro.model.spi.marshallers.Marshaller;
import com.priraro.model.spi.publishers.common.AbstractPublisher;

/**
 * Common service class implementations for marshallers
 */
public abstract class AbstractMarshaller<T> extends AbstractPublisher<T>  implements Marshaller<T> {

}
