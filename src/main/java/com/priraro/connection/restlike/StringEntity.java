package com.priraro.connection.restlike;

/**
 * A special entity used when encoding String as Post request as a body
 */
public interface StringEntity extends SpecialEntity {
    /**
     * Sets the text sent as the request body.
     */
    void setBody(String body);
}
