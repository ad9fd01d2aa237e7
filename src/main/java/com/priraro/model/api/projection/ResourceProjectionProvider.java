/*
 * Contract for producing a projection of the resource at a URI over given attribute names; it
 * throws ResourceDoesNotExistException otherwise.
 */
package com.priraro.model.api.projection;

import com.priraro.api.MagnetUri;
import com.priraro.inject.Contract;
import com.priraro.model.api.ResourceDoesNotExistException;

import java.util.Collection;

@Contract
public interface ResourceProjectionProvider {
    public ResourceProjection project(MagnetUri uri, Collection<String> attributes) throws ResourceDoesNotExistException;

}
