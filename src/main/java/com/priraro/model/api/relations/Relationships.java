/*
 * Reads related entities by relation name, as one entity or an iterable, along with the schema
 * describing the relations.
 */
package com.priraro.model.api.relations;

import com.priraro.common.api.IterableResource;
import com.priraro.model.api.Resource;

public interface Relationships {

    public RelationshipSchema getRelationshipSchema();
    public <T extends Resource> T getRelatedEntity(String relationName);
    public <T extends Resource> IterableResource<T> getRelatedEntities(String relationName);
}
