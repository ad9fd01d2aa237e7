package com.priraro.model.spi.publishers;

import com.priraro.inject.Contract;

/**
 * Finds a most proper media type based on a given path
 */
@Contract
public interface MediaTypeMapper {

    /**
     * Finds a most proper media type based on a given path
     *
     * @param path the path or null
     * @return the media type or null
     */
    String getMediaTypeForPath(String path);

}
