/*
 * Accepts relationship definitions and hands out a builder for creating them.
 */
package com.priraro.model.api.relations;

public interface RelationshipSchemaAppender {

    RelationshipDefinitionBuilder getDefinitionBuilder();
    void addDefintion(RelationshipDefinition definition);
}
