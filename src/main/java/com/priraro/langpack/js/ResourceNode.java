/*
 * Carries one resource node's name, description, entity type, entity collection and field list.
 * The constructor sets every value and the getters only return them. The field list is kept as the
 * same reference the caller passed in, and the package can also reach it directly.
 */
package com.priraro.langpack.js;

import com.priraro.langpack.common.AbstractField;

import java.util.List;

public class ResourceNode {
  private String name;
  private String description;
  private String entityType;
  private String entityCollection;
  List<AbstractField<?>> fields;

  /**
   * Arguments map one-to-one by name even though the assignments below run in a different order.
   */
  public ResourceNode(String name, String description, String entityType, String entityCollection, List<AbstractField<?>> fields) {
    this.name = name;
    this.entityType = entityType;
    this.entityCollection = entityCollection;
    this.description = description;
    this.fields = fields;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getEntityType() {
    return entityType;
  }

  public String getEntityCollection() {
    return entityCollection;
  }

  public List<AbstractField<?>> getFields() {
    return fields;
  }
}
