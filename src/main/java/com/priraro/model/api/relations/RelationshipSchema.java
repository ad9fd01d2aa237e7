/*
 * Describes an entity type's named relationships, with definitions looked up singly by name or as
 * a map.
 */
package com.priraro.model.api.relations;

import java.util.Map;

public interface RelationshipSchema {

    String getEntityClass();
    String getService();
    String getType();

    boolean isDynamic();

    RelationshipDefinition getRelationshipDefinition(String relationName);
    Map<String, RelationshipDefinition> getRelationMap();
}
