package com.priraro.connection.restlike;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Closeable, so close it when done. Content not read through unwrap should be released with
 * consumeContent.
 */
public interface Response extends Closeable {

    /**
     * Compare this against the HTTP_STATUS_* constants of MagnetRestLikeConnectionService.
     */
    int getStatusCode();

    String getStatusReasonPhrase();

    List<AbstractHeader> getAllHeaders();

    /**
     * Only the first value of a repeated header is returned. Use getAllHeaders to see every value.
     */
    String getFirstHeaderAsString(String name);

    <T> T unwrap(Class<? extends T> type) throws IOException;

    /**
     * Special unwrap methods that gets a specific defined content type in the base type.
     * @param type superclass or interface passed as a parameter
     * @param contentType class of the specific sub type for the unwrap call
     * @param <T> type of return value
     * @return return given anlagous to {@link #unwrap(Class)}
     * @throws IOException generic IO exception
     */
    <T> T unwrap(Class<? extends T> type, Class<?> contentType) throws IOException;

    /**
     * Tells the container that the body (response content) should be consumed and
     * closed. This is only necessary if the consumer does not call {@linkplain #unwrap(Class)}
     * and therefore reading the content is not necessary.
     */
    void consumeContent();

    /**
     * If the content of the response should only be processed and not parsed via unwrapping it, this method will return the stream
     * representing the content. The content stream is only valid until the response callback is finished, and it will get closed.
     * The consumer should read until the stream reports that all content bytes have been exhausted.
     *
     * @return {@linkplain InputStream} containing the content stream
     * @throws IOException generic IO problems
     */
    InputStream getEntityContent() throws IOException;

    /**
     * Whether the connection has content or not.
     * @return true if it has some bytes pending, and false otherwise
     */
    boolean hasContent();
}
