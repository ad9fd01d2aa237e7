package com.priraro.connection.restlike;

import com.priraro.api.MagnetUri;
import com.priraro.connection.ConnectionService;
import com.priraro.inject.Contract;
import com.priraro.model.api.ResourceQuery;

import java.io.Closeable;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Magnet Connection Service provider providing RESTful access
 */
@Contract
public interface MagnetRestLikeConnectionService extends ConnectionService, Closeable {
    /**
     * Session id name in the lowercase form that servlet containers use for URL rewriting.
     */
    String SESSION_ID_NAME = "jsessionid";

    /**
     * Interface fields are implicitly public static final, so each header object is shared by
     * every caller and must not be changed. The empty braces make an anonymous subclass of
     * AbstractHeader.
     */
    public static final AbstractHeader ACCEPT_MEDIA_TYPE_TEXT_PLAIN = new AbstractHeader("Accept", "text/plain") {
    };
    /**
     * Asks the server for a JSON response body.
     */
    public static final AbstractHeader ACCEPT_MEDIA_TYPE_APPLICATION_JSON = new AbstractHeader("Accept",
            "application/json") {
    };
    /**
     * Asks for a multipart/related response, where several parts travel in one body.
     */
    public static final AbstractHeader ACCEPT_MEDIA_TYPE_MULTIPART_RELATED = new AbstractHeader("Accept",
            "multipart/related") {
    };
    /**
     * Same media type as the JSON header, with an added magnet-type parameter marking a controller
     * result.
     */
    public static final AbstractHeader ACCEPT_MEDIA_TYPE_APPLICATION_JSON_CONTROLLER_RESULT = new AbstractHeader("Accept",
            "application/json; magnet-type=controller-result") {
    };

    /**
     * Plain header names for addHeader(String, String) and getFirstHeaderAsString. HTTP compares
     * header names without regard to case, so these spellings are only the canonical form.
     */
    public static final String HEADER_ACCEPT = "Accept";
    /**
     * The server names a created or moved resource in this header, typically alongside 201.
     */
    public static final String HEADER_LOCATION_NAME = "Location";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * A stream length of -1 leaves this unknown for setEntity(InputStream, long).
     */
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    
    /**
     * Standard HTTP status codes to compare with Response.getStatusCode. The trailing notes give
     * the method that normally returns each success code.
     */
    final public static int HTTP_STATUS_OK = 200; // GET, PUT
    final public static int HTTP_STATUS_CREATED = 201; // POST
    final public static int HTTP_STATUS_NOCONTENT = 204; // DELETE
    /**
     * 401 means the credentials are missing or rejected. 403 means they were accepted but access
     * is refused.
     */
    final public static int HTTP_STATUS_UNAUTHORIZED = 401; // auth failed
    final public static int HTTP_STATUS_FORBIDDEN = 403; // auth failed
    final public static int HTTP_STATUS_NOTFOUND = 404; // not found
    /**
     * 410 means the resource is permanently gone, unlike 404, which gives no such promise.
     */
    final public static int HTTP_STATUS_ERROR_GONE = 410; // no longer available
    /**
     * 418 is outside the core HTTP status set, so generic clients treat it only as some 4xx error.
     */
    final public static int HTTP_STATUS_IM_A_TEAPOT = 418;

    /**
     * Helper call. Returns the currently selected protocol (eg HTTP, or HTTPS).
     * @return the currently selected protocol string or null if none selected.
     */
    String getSelectedProtocol();

    /**
     * Build post call with the propertyFile data entity.
     *
     * @param uri any URI that determines the server side app (and webapp). It must include the context path, host, protocol. It must not include
     * the path (at or after the Magnet api rest base path). If no protocol is declared, the target source's protocol will be used.
     * @return PostRequest request client object
     */
    public PostRequest buildPost(String uri);

    /**
     * Build post call with the propertyFile data entity.
     * @param url the URL - See buildPost(String) for details.
     * @return PostRequest request client object
     */
    public PostRequest buildPost(URL url);

    /**
     * Build post call with the propertyFile data entity.
     *
     * @param baseUri absolute URI to resolve subPath against (no session information should exist here)
     * @param subPath the path
     */
    public PostRequest buildRelativePost(MagnetUri baseUri, String subPath);

    /**
     * Build get call. The given uri is used as given. No path is added. Must include host, protocol, but must not include any path
     * information. You can get this from the source.
     *
     * @param uri the uriFromLocators
     * @return GetRequestinterface for the get call
     */
    public GetRequest buildGet(String uri);

    /**
     * Build get call with the given resource query.
     * @see #buildGet(String)
     *
     * @param uri without path information. Protocol, host, username, password should be included if needed.
     * @param req resourcequery applied when building the request
     * @return GetRequest interface for the get call
     */
    public GetRequest buildGet(String uri, ResourceQuery req);

    /**
     * Build a get call on a source.
     *
     * @param magnetUri source to use
     * @param req ResourceQuery
     * @return request for a GET call.
     */
    public GetRequest buildGet(MagnetUri magnetUri, ResourceQuery req);

    /**
     * Build get call.
     * @see #buildGet(String)
     *
     * @param url the Url.
     * @return GetRequestinterface for the get call
     */
    public GetRequest buildGet(URL url);

    /**
     * Build get call. See {@link #buildGet(String,com.priraro.model.api.ResourceQuery)} for details.
     *
     * @param url the uriFromLocators
     * @param req ResourceQuery
     * @return GetRequestinterface for the get call
     */
    public GetRequest buildGet(URL url, ResourceQuery req);

    /**
     * Build get call with no query and relative path. The result is a get call on the root.
     *
     * @param rootUri the root url
     * @return GetRequestinterface for the get call
     */
    public GetRequest buildRootGet(String rootUri);

    /**
     * Builds a GET request.<BR/<p/>
     * The given locators. e.g session id and basic authentication should be set.
     *
     * @param baseUri base locator, on when the relative part gets postfixed. e.g /magnet/api/rest
     * @param subPath the relative path without slash ( / => token/authorize)
     * @param req the query parameter, might be null
     * @return GetRequestone of the derived request client.
     */
    public GetRequest buildRelativeGet(MagnetUri baseUri, String subPath, ResourceQuery req);

    /**
     * Builds a PUT request. <BR/<p/>
     * The session id and basic authentication should be set.
     *
     * @param uri uri without path information. Protocol, host, username, password must be included if needed
     */
    public PutRequest buildPut(MagnetUri uri);

    /**
     * Builds a PUT request. <BR/<p/>
     *
     * @param uri uriFromLocators without path information. Protocol, host, username, password must be included if needed
     */
    public PutRequest buildPut(String uri);

    /**
     * Builds a PUT request. <BR/<p/>
     *
     * @param baseUri base locator, on when the relative part gets postfixed. e.g /magnet/api/rest
     * @param subPath the relative path without slash ( / => token/authorize)
     */
    public PutRequest buildRelativePut(MagnetUri baseUri, String subPath);

    /**
     * Build delete call. See {@link #buildGet(String)} (which has similar processing).
     *
     * @param uri the posturi without path information. Protocol, host, username, password should be included if needed.
     * @return DeleteRequest interface for the get call
     */
    public DeleteRequest buildDelete(String uri);

    /**
     * Build delete call. See {@link #buildGet(String)} (which has similar processing).
     *
     * @param magnetUri the source used as the base for the request.
     * @return DeleteRequest interface for the get call
     */
    public DeleteRequest buildDelete(MagnetUri magnetUri);

    /**
     * Build delete call. See {@link #buildGet(String)} (which has similar processing).
     *
     * @param url the URL to use.
     * @return DeleteRequest interface for the get call
     */
    public DeleteRequest buildDelete(URL url);

    /**
     * Builds a DELETE request. <BR/<p/>
     *
     * @param baseUri base locator, on when the relative part gets postfixed. e.g /magnet/api
     * @param subPath the relative path without slash ( / => data/myclient )
     * @param id the ID for the entry to delete (if an id is supported)
     */
    public DeleteRequest buildRelativeDelete(MagnetUri baseUri, String subPath, String id);

    /**
     * Given a URL in string form, convert it into a {@link MagnetUri}.
     *
     * @param url converted URL string
     * @return MagnetUri for the URL
     */
    MagnetUri translateUrl(String url);

    /**
     * Obtain the URL path for a given MagnetUri.
     *
     * @param mUri magnet Uri to use
     * @return path
     */
    String getPathForMagnetUri(MagnetUri mUri);
    
    /**
     * Close all resources associated with the service.
     */
    @Override
    void close();

    /**
     * <p>
     * Obtain and retain any needed resource(s) for the connection to operate. If
     * resources cannot be obtained, it will try for the given timeout
     * period. If successful, it will return without error. 'true' means there was
     * enough, false means that there was not enough.
     * </p><p>
     * Because it is possible for a service to have more than one resource
     * available, it could also use this period to obtain the 'best'
     * resource if more than one is needed. If more than one, the logic
     * to select the best is at the discretion of the service provider.
     * The only requirement is that when this call returns, a connection, if requested,
     * can be made.
     * </p><p>
     * The behaviour of this call in relation to concurrent operations is not
     * defined. Concurrency of requests being made while these calls are active
     * is not restricted.
     * </p>
     *
     * @return true if resources were successfully obtained. False if not.
     */
    boolean connect();

    /**
     * Same as 'connect()' but with a timeout. This call will not exceed the
     * timeout period but it may return earlier if the connect completes
     * before that.
     * @param timeout time to wait for resources. 0 means 'return immediately.' maximum is Long.MAX_VALUE.
     * @param unit the time unit for timeout
     * @return returns true if connect was returned false if not.
     * @see #connect()
     */
    boolean connect(long timeout, TimeUnit unit);
    
    /**
     * Tries to connect, before returning the connection service.
     * This method verifies whether the connection service is reachable or not.
     */
    @Override
    void tryConnect();
    
    /**
     * Retrieves the session id for given URL.
     * @param url instance of URL
     * @return string sessionid
     */
    String getSessionIdForUrl(URL url);

    /**
     * Returns true if the target server for the connection service is a magnet server (ie., is running magnet software).
     * It returns false otherwise (which indicates a raw REST server).
     * 
     * @return True if the server associated with the connection service is a Magnet server.
     */
    boolean isMagnetServer();
}
