/*
 * Gathers six string tag names for a resource's uri, type, projection type, mime type, size and
 * bytes.
 */
package com.priraro.model.spi.marshallers.common;

/**
 * Tag names used in marshalled representations.
 */
public interface TagConstants {

    String URI_TAG = "magnet-uri";
    String TYPE_TAG = "magnet-type";
    String PROJECTION_TAG = "_projection-type";
    String MIME_TYPE_TAG = "mime_type";
    String SIZE_TAG = "size";
    String BYTES_TAG = "bytes";

}
