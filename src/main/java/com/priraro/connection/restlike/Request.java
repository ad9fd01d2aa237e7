package com.priraro.connection.restlike;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

/**
 * Every request can execute itself and, through RequestExecute, is Releaseable.
 */
public interface Request extends RequestExecute {
    /**
     * HTTP method names are case sensitive, so these stay upper case. getMethod returns one of
     * them.
     */
    String GET = "GET";
    String POST = "POST";
    String PUT = "PUT";
    String DELETE = "DELETE";

    /**
     * Returns the method GET PUT POST DELETE
     *
     * @return the request method
     */
    String getMethod();

    /**
     * Returns the URI with the file which must be loaded
     *
     * @return the request URI
     */
    URI getUri();

    /**
     * Setting a header
     *
     * @param abstractHeader the header to add
     */
    void addHeader(AbstractHeader abstractHeader);

    /**
     * Setting a header
     *
     * @param name name of the header
     * @param value value of the header
     */
    void addHeader(String name, String value);

    /**
     * Returns a list of all headers currently set.
     *
     * @return list or null if no header are set
     */
    List<AbstractHeader> getHeaders();

    /**
     * Sets GET / POST parameter
     * This method is for required for restful API access outside the magnet server. It is not required when targeting
     * the magnet server and in this case it is ignored.
     * @param name parameter name
     * @param value parameter value
     */
    void addParameter(String name, String value);

    /**
     * Returns the content content type
     *
     * @return the entity content type
     */
    String getEntityContentType();

    /**
     * Returns the content length
     *
     * @return the entity content length
     */
    long getEntityContentLength();

    /**
     * Writes the content to the stream. Should not close
     * but just flush data.
     * @param stream Stream that takes any output but does not close
     * @throws IOException IO problems
     */
    void writeEntityContent(OutputStream stream) throws IOException;

    /**
     * Adds the given header and name if not present.
     *
     * @param name  Name of header
     * @param value Value of header
     */
    void addHeaderIfNotSet(String name, String value);


}
