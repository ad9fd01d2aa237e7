package com.priraro.attributes.api;

import java.util.Collection;
import java.util.Map;

/**
 * The schema of one entity, node or bean type: its attributes by name, plus metadata.
 */
public interface AttributeSchema {

  Map<String, AttributeType<?>> getSchemaMap();

  /**
   * @return the attributes ordered by descending ranking, then by name
   */
  Map<String, AttributeType<?>> getRankedSchemaMap();

  /**
   * @return the type of the named attribute, or null
   */
  AttributeType<?> getTypeForAttributeName(String name);

  Collection<AttributeType<?>> getAttributes();

  String getEntityClass();

  String getType();

  String getCollection();

  String getDescription();

  /**
   * @return true if the schema can grow with added data
   */
  boolean isDynamic();

  boolean hasDataAttributes();
}
