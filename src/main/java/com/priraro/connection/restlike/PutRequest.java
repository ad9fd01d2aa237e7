/*
 * Marker for PUT requests, which inherit body setup from FormSupportingRequest.
 */
package com.priraro.connection.restlike;

public interface PutRequest extends FormSupportingRequest {
}
