/*
 * Node implementation of Place: each constructor builds the Place schema, and the getter reads the
 * "city" attribute by name.
 */
package com.priraro.model.marshall.json;

import com.priraro.model.api.ResourceNode;
import com.priraro.model.impl.BaseNode;

public class PlaceImpl extends BaseNode implements Place {
  public PlaceImpl() {
    buildSchema(Place.class);
  }

  /**
   * Passes the other node to the base constructor, then builds the Place schema as the no-argument
   * constructor does.
   */
  public PlaceImpl(ResourceNode another) {
    super(another);
    buildSchema(Place.class);
  }

  @Override
  public String getCity() {
    // The key must match the name trip() uses in setAttribute("city", ...).
    return get("city");
  }
}
