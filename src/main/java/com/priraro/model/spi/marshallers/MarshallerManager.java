package com.priraro.model.spi.marshallers;

import com.priraro.common.api.Reference;
import com.priraro.inject.Contract;

import java.util.List;

/**
 * A manager for marshallers that can use mimetypes to decide which
 * marshaller to use based on content to transform or uri paths to
 * identify the correct mimetype.
 * <p/>
 * Also facilitates the ability to select an alternative marshaller
 * for a particular named format by usage of a <code>name</code> to
 * distinguish two marshallers with the same mimetype but requiring
 * different invocation patterns.
 */
@Contract
public interface MarshallerManager {

    /**
     * Returns a listing of marshallers for the known mimetypes
     *
     * @param type   the target class to generate from a stream
     * @param format the format for the marshaller
     * @param <T>    the class type
     * @return the immutable list of marshaller references
     */
    <T> List<Reference<Marshaller<T>>> getMarshallers(Class<T> type, String format);

    /**
     * Returns a single marshaller instance for the known mimetypes
     *
     * @param type   the target class to generate from a stream
     * @param format the format for the marshaller
     * @param <T>    the class type
     * @return the marshaller instance or null if not found
     */
    <T> Marshaller<T> getMarshaller(Class<T> type, String format);

    /**
     * Returns a reference to a sample generator for the known mimetypes.
     *
     * @param type   the target class to generate from a stream
     * @param format the format for the marshaller
     * @param <T>    the class type
     * @return the sample generator reference or null if not found
     */
    <T> Reference<MarshallerSampleGenerator<T>> getMarshallerSampleGenerator(Class<T> type, String format);

    /**
     * Returns all of the marshaller instances for the known mimetypes.
     *
     * @return the marshaller instances
     */
    List<Reference<Marshaller>> getAllMarshallers();
}
