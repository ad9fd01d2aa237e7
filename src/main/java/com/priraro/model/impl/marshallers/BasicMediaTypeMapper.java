package com.priraro.model.impl.marshallers;

import com.priraro.inject.ServiceRank;
import com.priraro.model.spi.publishers.MediaTypeMapper;

import java.net.FileNameMap;
import java.net.URLConnection;

import javax.inject.Singleton;

/**
 * A {@link MediaTypeMapper} service that knows how to do simple ad hoc mappings from filename
 * extensions to media type.
 * This Basic mapper is simply a wrapper for
 * {@link URLConnection#getFileNameMap() URLConnection.getFileNameMap()}.
 */
@Singleton
@ServiceRank(4)
public class BasicMediaTypeMapper implements MediaTypeMapper {

    /**
     * Fetched once in the constructor, so a later URLConnection.setFileNameMap call does not
     * change what this instance uses.
     */
    private final FileNameMap map;

    public BasicMediaTypeMapper() {
        map = URLConnection.getFileNameMap();
    }

    @Override
    public String getMediaTypeForPath(String path) {
        // A null path gives null, which callers treat as "no media type known".
        if (null == path) {
            return null;
        }
        return map.getContentTypeFor(path);
    }
}
