/*
 * Adds writes to Relationships: setting, adding or removing a related entity under a relation
 * name, and assigning the relationship schema.
 */
package com.priraro.model.api.relations;

import com.priraro.model.api.Resource;

public interface RelationshipsWriteable extends Relationships {
    public <T extends Resource> void setRelated(String relationName, T entity);
    public <T extends Resource> void addRelated(String relationName, T entity);
    public <T extends Resource> void removeRelated(String relationName, T entity);

    void setRelationshipSchema(RelationshipSchema relationshipSchema);
}
