/*
 * Fluent builder that is itself an unmanaged Resource: it collects a URI, attributes and
 * relationships locally and never has a ResourceManager. build passes the builder to
 * EntityFactory.copyEntity and returns the result as U. The relationships follow the same
 * local-container logic as BaseEntity's unmanaged mode. The "id" attribute is set from the URI
 * whenever a URI is given.
 */
package com.priraro.model.impl;

import com.priraro.api.MagnetUri;
import com.priraro.common.api.IterableResource;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceBuilder;
import com.priraro.model.api.ResourceManager;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.common.EntityFactory;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.api.relations.Relationships;
import com.priraro.model.api.relations.RelationshipsWriteable;

import java.util.HashSet;

@SuppressWarnings("unchecked")
public class BaseEntityBuilder<U extends Resource, T extends ResourceBuilder<U, T>> extends BaseNodeBuilder<U, T> implements
        ResourceBuilder<U, T>, Resource, Relationships, RelationshipsWriteable {
    private MagnetUri entityUri;
    private RelationshipContainer relationships;
    /**
     * Collects every relationship name passed to setRelated or addRelated; removeRelated does not
     * take names out of it.
     */
    private final HashSet<String> relationshipNames = new HashSet<>();

    /**
     * Constructor
     *
     * @param entityURIString The MAGNET URI as a string
     * @see MagnetUri
     */
    public BaseEntityBuilder(String entityURIString) {
        super();
        relationships = new RelationshipContainer();
        // A null string leaves the builder with no URI and no "id" attribute.
        if (entityURIString == null) {
            entityUri = null;
        } else {
            entityUri = MagnetUri.create(entityURIString);
            setIdFromUri(entityUri);
        }
    }

    public BaseEntityBuilder(String service, String entityType, String connectorId, String connectorSpecificPart) {
        super();
        relationships = new RelationshipContainer();
        entityUri = MagnetUri.create(service, entityType, connectorId, connectorSpecificPart);
        setIdFromUri(entityUri);
    }

    @Override
    public U build() {
        // The cast to U is unchecked, so a mismatched type shows up only where the caller uses the
        // result.
        return (U) EntityFactory.copyEntity(this);
    }

    @Override
    public T magnetUri(MagnetUri magnetUri) {
         // Null is rejected outright, so a URI set through this method can never be cleared.
         // BaseEntity.setMagnetUri, by contrast, accepts null.
         if (magnetUri == null) {
            throw new NullPointerException();
        }
        this.entityUri = magnetUri;
        // Keeps the "id" attribute in step with the new URI.
        setIdFromUri(entityUri);
        return (T)this;
    }

    /**
     * get the schema-defined primary ID that the connector uses. Mapping to and from MAGNET URI is connector specific.
     *
     * @return primary ID
     */
    @Override
    public String getId() {
        return this.entityUri != null ? this.entityUri.getId() : null;
    }

    @Override
    public boolean isActive() {
        // A builder with no "magnetActive" reports inactive, whereas BaseEntity defaults to
        // active.
        return get("magnetActive", Boolean.FALSE);
    }

    @Override
    public T active(boolean isActive) {
        setAttribute("magnetActive", isActive);
        return (T)this;
    }

    /**
     * Returns the MAGNET URI
     *
     * @return MagnetUri or null
     */
    @Override
    public MagnetUri getMagnetUri() {
        return this.entityUri;
    }

    @Override
    public ResourceManager getEntityManager() {
        // Always null, so the builder is never managed.
        return null;
    }


    /**
     * helper - sets ID extracted from uri
     *
     * @param resourceUri MAGNET URI of this resource
     */
    private void setIdFromUri(MagnetUri resourceUri) {
        // Has no null branch; callers pass it only a non-null URI.
        this.attributes.put("id", resourceUri.getId());
    }

    @Override
    public <T extends Resource> void setRelated(String relationshipName, T toRelate) {
        relationships.setRelated(relationshipName, toRelate);
        // The name is recorded after the relation is stored in the container.
        relationshipNames.add(relationshipName);
    }

    @Override
    public <U extends Resource> void addRelated(String relationshipName, U toRelate) {
        relationships.addRelated(relationshipName, toRelate);
        relationshipNames.add(relationshipName);
    }


    @Override
    public <T extends Resource> void removeRelated(String relationshipName, T toUnrelate) {
        // The name stays in relationshipNames even after its last related entity is removed.
        relationships.removeRelated(relationshipName, toUnrelate);
    }

    /**
     * set the relationship schema
     *
     * @param relationshipSchema The schema that contains relationships information
     */
    @Override
    public void setRelationshipSchema(RelationshipSchema relationshipSchema) {
        relationships.setRelationshipSchema(relationshipSchema);
    }

    /**
     * get the relationship schema
     *
     * @return relationship schema
     */
    @Override
    public RelationshipSchema getRelationshipSchema() {
        return relationships.getRelationshipSchema();
    }

    @Override
    public <U extends Resource> U getRelatedEntity(String relationshipName) {
        return relationships.getRelatedEntity(relationshipName);
    }

    @Override
    public <U extends Resource> IterableResource<U> getRelatedEntities(String relationshipName) {
        return (IterableResource<U>) (IterableResource) relationships.getRelatedEntities(relationshipName);
    }

    @Override
    public Relationships getRelationships() {
        return this;
    }

    @Override
    protected void buildSchema(Class<? extends ResourceNode> clazz) {
        super.buildSchema(clazz);
        Class<? extends Resource> entityClass = (Class<? extends Resource>) clazz;
        // The relationship schema is looked up for the same class right after the attribute
        // schema.
        relationships.setRelationshipSchema(EntityFactory.getRelationshipSchema(entityClass));
    }




}
