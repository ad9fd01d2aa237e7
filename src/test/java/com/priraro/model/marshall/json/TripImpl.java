/*
 * Entity implementation of Trip. Each constructor calls the base constructor, then builds the
 * schema from the Trip interface. Attribute getters read values by attribute name, and the
 * relationship getter asks for the related entity named "returnTrip".
 */
package com.priraro.model.marshall.json;

import com.priraro.model.api.Resource;
import com.priraro.model.impl.BaseEntity;

import java.util.List;

public class TripImpl extends BaseEntity implements Trip {
  public TripImpl() {
    buildSchema(Trip.class);
  }

  /**
   * Passes the URI to the base entity before building the Trip schema.
   */
  public TripImpl(String uri) {
    super(uri);
    buildSchema(Trip.class);
  }

  public TripImpl(Resource another) {
    super(another);
    buildSchema(Trip.class);
  }

  @Override
  public String getTitle() {
    return get("title");
  }

  @Override
  public List<String> getTags() {
    return get("tags");
  }

  @Override
  public Integer getDays() {
    return get("days");
  }

  @Override
  public Place getPlace() {
    return get("place");
  }

  @Override
  public Trip getReturnTrip() {
    // The name must match the relationship entitySchemasRoundTrip looks up, "returnTrip".
    return getRelatedEntity("returnTrip");
  }
}
