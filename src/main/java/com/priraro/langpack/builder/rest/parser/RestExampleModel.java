/*
 * Holds one parsed REST example as mutable state: the request line, content types and bodies are
 * set one by one, headers are added line by line through addRequestHeader, and everything is read
 * back through getters.
 */
package com.priraro.langpack.builder.rest.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One REST example: the request (line, headers, content type, body) and the response it gives.
 */
public class RestExampleModel {

    private String name;
    private String description;
    private String requestUrl;
    private String requestContentType;
    private String requestBody;
    /**
     * A LinkedHashMap keeps headers in the order they were first added; a repeated name replaces
     * the value but keeps its first position.
     */
    private final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
    /**
     * Starts at 200, which getResponseCode returns until the field is changed.
     */
    private int responseCode = 200;
    private String responseContentType;
    private String responseBody;

    public RestExampleModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the request line, e.g. "GET http://host/path?q=1"
     */
    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestContentType() {
        return requestContentType;
    }

    public void setRequestContentType(String requestContentType) {
        this.requestContentType = requestContentType;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Adds a header from a line "Name: value"; a line without ':' is a header without value.
     */
    public void addRequestHeader(String line) {
        // Splits at the first colon only, so "Host: a:80" gives name "Host" and value "a:80".
        int sep = line.indexOf(':');
        // A line with no colon becomes a header whose name is the trimmed line and whose value is
        // "".
        if (sep < 0) {
            requestHeaders.put(line.trim(), "");
        } else {
            requestHeaders.put(line.substring(0, sep).trim(), line.substring(sep + 1).trim());
        }
    }

    /**
     * Returns the map itself, so a caller's changes change this model's headers.
     */
    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
