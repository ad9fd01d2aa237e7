/*
 * Declares a test node with a single city attribute, stored in the "places" collection and named
 * "place"; Trip holds one as its place.
 */
package com.priraro.model.marshall.json;

import com.priraro.model.annotations.AttributeDefinition;
import com.priraro.model.annotations.EntityDefinition;
import com.priraro.model.api.ResourceNode;

import javax.inject.Named;

/**
 * A test node held by {@link Trip}.
 */
@EntityDefinition(collection = "places")
@Named("place")
public interface Place extends ResourceNode {
  @AttributeDefinition
  String getCity();
}
