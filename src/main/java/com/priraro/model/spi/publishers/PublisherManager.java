package com.priraro.model.spi.publishers;

import com.priraro.common.api.Reference;
import com.priraro.inject.Contract;

import java.util.List;

/**
 * A manager for publishers that can use mimetypes to decide which
 * publisher to use based on content to transform or uri paths to
 * identify the correct mimetype.
 */
@Contract
public interface PublisherManager {

    /**
     * Returns the most suitable (preferred) registered media-type based on
     * the given string containing the requested type(s) (a CSV of considered options).
     *
     * @param requestedMediaTypes specified as a CSV of MIME types that are considered
     *                            desirable by the client.
     * @return the preferred MIME as a string or null if not found or incompatible
     */
    String getMediaTypeForPath(String requestedMediaTypes);

    /**
     * Returns a listing of publishers for the known mimetypes
     *
     * @param type     the target class to generate from a stream
     * @param mimeType the mime type to search for that specifies the marshal/unmarshal
     *                 behavior.
     * @param <T>      the class type
     * @return the immutable list of publisher references
     */
    <T> List<Reference<Publisher<T>>> getPublishers(Class<T> type, String mimeType);

    /**
     * Returns a single publisher instance for the known mimetypes
     *
     * @param type     the target class to generate from a stream
     * @param mimeType the mime type to search for that specifies the marshal/unmarshal
     *                 behavior.
     * @param <T>      the class type
     * @return the publisher instance or null if not found
     */
    <T> Publisher<T> getPublisher(Class<T> type, String mimeType);

    /**
     * Returns all of the publisher instances for the known mimetypes.
     *
     * @return the publisher instances
     */
    List<Reference<Publisher>> getAllPublishers();
}
