package com.priraro.model.api.relations;

import com.priraro.model.api.Resource;

public interface RelationshipDefinitionBuilder {

    RelationshipDefinitionBuilder name(String name);

    RelationshipDefinitionBuilder fromEntityClass(Class<? extends Resource> clazz);

    RelationshipDefinitionBuilder toEntityClass(Class<? extends Resource> clazz);

    RelationshipDefinitionBuilder ownership(boolean value);

    RelationshipDefinitionBuilder multiValued(boolean value);

    // The name of the property that is used to indicate how a relationship is expanded
    // This value must match the name of one of the properties of the object.
    // This property must contain a list of Ids in the case when ownership is true.
    RelationshipDefinitionBuilder from(String value);

    RelationshipDefinitionBuilder fromOwnership(boolean value);

    /**
     * Returns the appender rather than the definition, so a chain can go on to
     * getDefinitionBuilder for the next relation.
     */
    RelationshipSchemaAppender build();
    /**
     * Use this when the caller wants the definition itself rather than the appender.
     */
    RelationshipDefinition buildDefinition();
}
