/*
 * Fluent builder that sets a schema's entity class, collection, type and dynamic flag, then
 * produces the schema.
 */
package com.priraro.model.api.relations;

public interface RelationshipSchemaBuilder extends RelationshipSchemaAppender{

    RelationshipSchemaBuilder entityClass(String entityClass);
    RelationshipSchemaBuilder collection(String collection);
    RelationshipSchemaBuilder type(String type);
    RelationshipSchemaBuilder dynamic(boolean value);

    RelationshipSchema build();
}
