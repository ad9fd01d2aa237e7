/*
 * Declares the test entity the JSON tests marshal: a title, a list of string tags, a day count and
 * a nested Place, all as attributes, plus a returnTrip relationship back to Trip. It is stored in
 * the "trips" collection and named "trip"; TripImpl implements it and TripSchemaProvider builds
 * its schema.
 */
package com.priraro.model.marshall.json;

import com.priraro.model.annotations.AttributeDefinition;
import com.priraro.model.annotations.ComponentDefinition;
import com.priraro.model.annotations.EntityDefinition;
import com.priraro.model.annotations.RelationshipDefinition;
import com.priraro.model.api.Resource;

import java.util.List;

import javax.inject.Named;

/**
 * A test entity with a list and a node attribute, and a relationship.
 */
@EntityDefinition(collection = "trips")
@Named("trip")
public interface Trip extends Resource {
  @AttributeDefinition
  String getTitle();

  /**
   * Names String as the list's element class; assertSameAttributes checks that this component
   * class survives a round trip.
   */
  @AttributeDefinition
  @ComponentDefinition(clazz = String.class, name = "tag")
  List<String> getTags();

  @AttributeDefinition
  Integer getDays();

  @AttributeDefinition
  Place getPlace();

  /**
   * A relationship rather than an attribute, declared without ownership; entitySchemasRoundTrip
   * expects it to read back as Trip to Trip and single-valued.
   */
  @RelationshipDefinition(ownership = false)
  Trip getReturnTrip();
}
