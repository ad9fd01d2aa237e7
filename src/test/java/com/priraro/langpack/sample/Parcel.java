/*
 * Declares a sample entity for the generators, registered under the type and collection names that
 * its two constants repeat. ParcelSchemaProvider builds the schema from these annotations, and
 * ParcelController returns the entity.
 */
package com.priraro.langpack.sample;

import com.priraro.common.api.Description;
import com.priraro.model.annotations.AttributeDefinition;
import com.priraro.model.annotations.ComponentDefinition;
import com.priraro.model.annotations.EntityDefinition;
import com.priraro.model.api.Resource;

import java.util.Date;
import java.util.List;

import javax.inject.Named;

/**
 * Test entity for the generators: a list, an enum, a date and an attribute named by a Java keyword.
 */
@EntityDefinition(collection = "parcels")
@Named("parcel")
@Description("A parcel */")
public interface Parcel extends Resource {
  String ENTITY_TYPE = "parcel";
  String ENTITY_COLLECTION = "parcels";

  /**
   * This description, like the type's, contains the characters that end a Java block comment.
   */
  @AttributeDefinition(required = true)
  @Description("Tracking code, */ included")
  String getCode();

  @AttributeDefinition
  Integer getWeight();

  @AttributeDefinition
  @ComponentDefinition(clazz = String.class, name = "label")
  List<String> getLabels();

  /**
   * The attribute type is an enum, ParcelState, and the controller also takes that enum as a query
   * parameter.
   */
  @AttributeDefinition
  ParcelState getState();

  @AttributeDefinition
  Date getSent();

  @AttributeDefinition
  String getDefault();
}
