/*
 * Marker for GET requests; adds nothing to Request beyond its type.
 */
package com.priraro.connection.restlike;

public interface GetRequest extends Request {
}
