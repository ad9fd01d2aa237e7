/*
 * Marker for POST requests, which inherit body setup from FormSupportingRequest.
 */
package com.priraro.connection.restlike;

public interface PostRequest extends FormSupportingRequest {
}
