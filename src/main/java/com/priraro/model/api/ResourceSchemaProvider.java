package com.priraro.model.api;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.inject.Contract;
import com.priraro.model.api.relations.RelationshipSchema;

/**
 * The schema provider
 * provides attribute and relationship information of a resource type.
 */
@Contract
public interface ResourceSchemaProvider {

  /**
   * return the relationship definitions that define this interface.
   * @return a relationship container for the declared relationship definitions
   */
  public RelationshipSchema getRelationshipSchema();

  /**
   * return the attribute definitions that define this interface.
   */
  public AttributeSchema getAttributeSchema();
}
