/*
 * Marker for DELETE requests; adds nothing to Request beyond its type.
 */
package com.priraro.connection.restlike;

public interface DeleteRequest extends Request {
}
