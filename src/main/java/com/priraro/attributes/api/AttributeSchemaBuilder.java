package com.priraro.attributes.api;

import java.util.Collection;

/**
 * Builds an attribute schema. Attribute names are unique: adding a name twice throws
 * IllegalArgumentException.
 */
public interface AttributeSchemaBuilder {

  AttributeSchemaBuilder dynamic(boolean dynamic);

  AttributeSchemaBuilder entityClass(String className);

  AttributeSchemaBuilder collection(String collection);

  AttributeSchemaBuilder type(String type);

  AttributeSchemaBuilder description(String description);

  AttributeSchemaBuilder hasDataAttributes(boolean hasDataAttributes);

  /**
   * Adds the named attributes of another schema, all of them when the names are null.
   */
  AttributeSchemaBuilder addAttributeTypes(AttributeSchema schema, Collection<String> attributeNames);

  AttributeSchemaBuilder addAttributeType(String name, AttributeType<?> type);

  /**
   * Adds an attribute of the given class (unless the name is null) and returns its builder.
   */
  AttributeTypeBuilder<?> addAttributeClass(String name, Class<?> clazz);

  AttributeTypeBuilder<?> addAttributeComponentClass(String name, Class<?> clazz, Class<?> componentClass);

  AttributeSchema build();
}
