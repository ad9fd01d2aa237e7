/*
 * Stores the entities related to one entity, keyed by relationship name, in a map that holds
 * several values per name. When a RelationshipSchema is set, every access first looks up the
 * name's definition. An undefined name is rejected, and single-valued and multi-valued names are
 * restricted to their own methods. With no schema, any name is accepted and no such check is made.
 * The copy constructor reads through the source's own getters, one definition at a time.
 */
package com.priraro.model.impl;

import com.priraro.common.MVMap;
import com.priraro.common.api.IterableResource;
import com.priraro.model.api.Resource;
import com.priraro.model.api.common.EntityFactory;
import com.priraro.model.api.relations.RelationshipDefinition;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.api.relations.Relationships;
import com.priraro.model.api.relations.RelationshipsWriteable;
import com.priraro.spi.impl.IterableCollection;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds the related entities of an entity, keyed by relationship name.
 */
public class RelationshipContainer implements RelationshipsWriteable, Serializable {
    /**
     * This field may stay null, for example with the no-argument constructor;
     * validateAndGetRelationship then returns null and every guard below is skipped.
     */
    private RelationshipSchema schema;
    private final MVMap<String, Resource> relationships = new MVMap<String, Resource>();

    public RelationshipContainer(Class<? extends Resource> entityClass) {
        this.schema = EntityFactory.getRelationshipSchema(entityClass);
    }

    public RelationshipContainer() {
    }

    public RelationshipContainer(RelationshipSchema schema) {
        this.schema = schema;
    }

    /**
     * Only names defined in the source's schema are copied, and a source without a schema yields
     * an empty container. With a multi-valued "tags" and a single-valued "owner", each tag is
     * added, but owner is added only if it is non-null.
     */
    public RelationshipContainer(Relationships toCopy) {
        this.schema = toCopy.getRelationshipSchema();
        if (null != schema) {
            for (Map.Entry<String, RelationshipDefinition> re : this.schema.getRelationMap().entrySet()) {
                if (re.getValue().isMultiValued()) {
                    IterableResource<Resource> values = toCopy.getRelatedEntities(re.getKey());
                    for (Resource currentEntity : values) {
                        relationships.add(re.getKey(), currentEntity);
                    }
                } else {
                    Resource value = toCopy.getRelatedEntity(re.getKey());
                    if (null != value) {
                        relationships.add(re.getKey(), value);
                    }
                }
            }
        }
    }

    @Override
    public void setRelationshipSchema(RelationshipSchema schema) {
        this.schema = schema;
    }

    @Override
    public RelationshipSchema getRelationshipSchema() {
        return schema;
    }

    @Override
    public <T extends Resource> T getRelatedEntity(String relationshipName) {
        RelationshipDefinition definition = validateAndGetRelationship(relationshipName);
        if (null != definition && definition.isMultiValued()) {
            throw new IllegalArgumentException("getRelatedEntity can only be called on singleton relationships");
        }
        // For a single-valued name, the first stored value is the one setRelated put there.
        return (T) relationships.getFirstValue(relationshipName);
    }

    @Override
    public IterableResource<Resource> getRelatedEntities(String relationshipName) {
        RelationshipDefinition definition = validateAndGetRelationship(relationshipName);
        if (null != definition && !definition.isMultiValued()) {
            throw new IllegalArgumentException("getRelatedEntities can only be called on multivalued relationships");
        }
        return new IterableCollection<Resource>(relationships.getAsSet(relationshipName), Resource.class);
    }

    @Override
    public <T extends Resource> void setRelated(String relationshipName, T toRelate) {
        RelationshipDefinition definition = validateAndGetRelationship(relationshipName);
        if (null != definition && definition.isMultiValued()) {
            throw new IllegalArgumentException("setRelated can only be called on singleton relationships");
        }
        //First remove any relations with the same name - there shouldn't be any. This is done defensively.
        relationships.remove(relationshipName);
        relationships.putOrReplace(relationshipName, toRelate);
    }

    @Override
    public <T extends Resource> void addRelated(String relationshipName, T toRelate) {
        RelationshipDefinition definition = validateAndGetRelationship(relationshipName);
        if (null != definition && !definition.isMultiValued()) {
            throw new IllegalArgumentException("addRelated can only be called on multivalued relationships");
        }
        relationships.addIfAbsent(relationshipName, toRelate);
    }

    @Override
    public <T extends Resource> void removeRelated(String relationshipName, T toUnrelate) {
        // When the name is single-valued or no schema is set, the else branch removes by name only
        // and ignores toUnrelate.
        RelationshipDefinition definition = validateAndGetRelationship(relationshipName);
        if (null != definition && definition.isMultiValued()) {
            relationships.removeEntry(relationshipName, toUnrelate);
        } else {
            relationships.remove(relationshipName);
        }
    }

    private RelationshipDefinition validateAndGetRelationship(String relationshipName) {
        if (null == schema) {
            return null;
        }
        RelationshipDefinition toReturn = this.schema.getRelationshipDefinition(relationshipName);
        if (null == toReturn) {
            // Names missing from the schema fail here, before any branch in the calling method
            // runs.
            throw new IllegalArgumentException("The relationship " + relationshipName + " is undefined.");
        }
        return toReturn;
    }
}
