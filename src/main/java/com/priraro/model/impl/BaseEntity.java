/*
 * Represents an entity whose identity is a MagnetUri, with attributes inherited from BaseNode and
 * relationships to other resources. It works in one of two modes, chosen by whether the injected
 * ResourceManager is null. With a manager, Data-typed attributes and relationship calls go to the
 * manager, keyed by this entity's URI. Without one, values are held locally in the attribute map
 * and in the RelationshipContainer. Every URI change goes through setIdFromUri, which keeps the
 * "id" attribute in step with the URI's id. Equality and hashing rest on the URI when one is
 * present.
 */
package com.priraro.model.impl;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.Data;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.Utils;
import com.priraro.common.api.IterableResource;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceAlreadyExistsException;
import com.priraro.model.api.ResourceDoesNotExistException;
import com.priraro.model.api.ResourceManager;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceWriteable;
import com.priraro.model.api.attributes.EntityAttributeContainerWriteable;
import com.priraro.model.api.common.EntityFactory;
import com.priraro.model.api.relations.RelationshipDefinition;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.api.relations.Relationships;
import com.priraro.model.api.relations.RelationshipsWriteable;

import java.util.Collection;

import javax.inject.Inject;

public class BaseEntity extends BaseNode implements Resource, ResourceWriteable, EntityAttributeContainerWriteable, Relationships,
        RelationshipsWriteable {
    /**
     * Identity of this entity; may be null. Assigning it also puts the URI's id into the "id"
     * attribute, except in the copy constructors that take another resource's URI directly.
     */
    private MagnetUri entityUri;
    /**
     * Local relationship store, used in the unmanaged mode. Its relationship schema is also what
     * validateAndGetRelationship reads in the managed mode.
     */
    protected RelationshipContainer relationships;
    /**
     * Transient, so it is not serialized, and it stays null unless injection fills it. Its
     * nullness picks the managed or local branch in setAttribute, get and the relationship
     * methods.
     */
    @Inject
    private transient ResourceManager entityManager;

    /**
     * Default constructor
     */
    public BaseEntity() {
        entityUri = null;
        // The new container has no relationship schema until buildSchema or setRelationshipSchema
        // supplies one.
        relationships = new RelationshipContainer();
    }

    /**
     * Constructor
     *
     * @param entityUri MAGNET URI of this resource
     */
    public BaseEntity(MagnetUri entityUri) {
        this.entityUri = entityUri;
        // Puts the URI's id into the "id" attribute; setIdFromUri checks assertNotReadOnly before
        // writing.
        setIdFromUri(entityUri);
        relationships = new RelationshipContainer();
    }

    /**
     * Constructor
     *
     * @param entityURIString The MAGNET URI as a string
     * @see MagnetUri
     */
    public BaseEntity(String entityURIString) {

        // A null string leaves the entity with no URI and no "id" attribute; MagnetUri.create is
        // only called on a non-null string.
        if (null == entityURIString) {
            entityUri = null;
        } else {
            entityUri = MagnetUri.create(entityURIString);
            setIdFromUri(entityUri);
        }
        relationships = new RelationshipContainer();
    }

    /**
     * Builds a sparse copy that keeps only the named attributes (all of them when the collection
     * is null or just "*"). It takes the source's URI without calling setIdFromUri.
     */
    public BaseEntity(Resource another, Collection<String> attributes) {
        super(another, attributes);
        entityUri = another.getMagnetUri();

        // Whether the source's related entities are carried over depends on whether the source is
        // managed; see getRelationshipContainer.
        relationships = getRelationshipContainer(another);
    }

    /**
     * Constructor Sets the service, type, connector ID and connector-specific part of
     * a MAGNET URI.
     *
     * @param service               The MAGNET service name
     * @param entityType            The entity type (schema ID) of this entity
     * @param connectorId           The ID of the connector to use
     * @param connectorSpecificPart The <em>connector specific</em> part of this MAGNET URI.
     */
    public BaseEntity(String service, String entityType, String connectorId, String connectorSpecificPart) {
        // The URI is assembled from its four parts, and the "id" attribute is then derived from
        // it.
        this.entityUri = MagnetUri.create(service, entityType, connectorId, connectorSpecificPart);
        setIdFromUri(entityUri);
        relationships = new RelationshipContainer();
    }

    public BaseEntity(Resource another, String service, String entityType, String connectorId, String connectorSpecificPart) {
        // Takes the other resource's attributes but gives the copy a new URI built from the four
        // parts, and an "id" attribute to match.
        super(another.getAttributeContainer());
        this.entityUri = MagnetUri.create(service, entityType, connectorId, connectorSpecificPart);
        setIdFromUri(entityUri);
        relationships = getRelationshipContainer(another);
    }


    public BaseEntity(Resource another) {
        // Full copy that shares the source's URI, so the copy equals the source under equals.
        super(another);
        entityUri = another.getMagnetUri();
        relationships = getRelationshipContainer(another);
    }

    private RelationshipContainer getRelationshipContainer(Resource another) {
        // A managed source keeps its relations in the manager, so only its relationship schema is
        // carried over and the copy starts with no related entities. An unmanaged source's related
        // entities are handed to the new container along with it.
        if (another.getEntityManager() != null) {
            return new RelationshipContainer(another.getRelationships().getRelationshipSchema());
        } else {
            return new RelationshipContainer(another.getRelationships());
        }
    }

    @Override
    public void setAttribute(String attrKey, Object value) {
        // The manager path is taken only when a manager is present and the schema types this
        // attribute as Data. The value is then cast to Data, so a value of any other type raises
        // ClassCastException.
        if (entityManager != null) {
            if (isDataAttribute(attrKey)) {
                try {
                    entityManager.setDataAttribute(entityUri, attrKey, Data.class.cast(value));

                    // Returning here means the value is written only through the manager and never
                    // into the local attribute map.
                    return;
                } catch (ResourceDoesNotExistException e) {
                    // A URI the manager does not know is reported as an unchecked
                    // PlatformRuntimeException.
                    throw new PlatformRuntimeException(e);
                }
            }
        }
        // Unmanaged entities and non-Data attributes are stored locally, after
        // BaseNode.setAttribute copies the value.
        super.setAttribute(attrKey, value);
    }

    private boolean isDataAttribute(String attrKey) {
        // Attribute names the schema does not know count as non-Data, so they are always stored
        // locally.
        AttributeType<?> attrType = schema.getTypeForAttributeName(attrKey);
        if (attrType == null) {
            return false;
        }
        Class<?> attrClass = attrType.getActualClass();
        return Data.class.isAssignableFrom(attrClass);
    }

    @Override
    public <V> V get(String attrKey) {
        if (entityManager != null) {
            if (isDataAttribute(attrKey)) {
                // A value already held locally wins over the manager. For example, a Data
                // attribute that came in through a copy constructor is returned without calling
                // the manager.
                Object val = super.get(attrKey);
                if (null != val) {
                    return (V) val;
                } else {
                    try {
                        // A fetched value is not stored locally, so each get of an unset Data
                        // attribute calls the manager again.
                        return (V) entityManager.getDataAttribute(entityUri, attrKey);
                    } catch (ResourceDoesNotExistException e) {
                        throw new PlatformRuntimeException(e);
                    }
                }
            }
        }
        return super.get(attrKey);
    }

    @Override
    public MagnetUri getMagnetUri() {
        return this.entityUri != null ? this.entityUri : null;
    }

    @Override
    protected void storeValidation(String key, Object value) {
        super.storeValidation(key, value);
    }

    @Override
    public int hashCode() {
        // Uses the URI's hash when there is a URI, matching equals, which compares URIs. Without a
        // URI it falls back to the default hash, matching the reference check in equals.
        return null != this.entityUri ? this.entityUri.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object another) {
        // Passes only when both objects are of exactly the same class.
        if ((null == another) || another.getClass() != this.getClass()) {
            return false;
        } else {
            // The cast to Resource holds because another has exactly this class, and this class
            // implements Resource.
            MagnetUri anotherUri = Resource.class.cast(another).getMagnetUri();
            if (this.getMagnetUri() == null && anotherUri == null) {
                // no uri, check for reference equality
                return this == another;
            }
            // Apart from the case where neither has a URI, equality rests on the URIs alone, as
            // compared by Utils.eq; attributes and relationships play no part.
            return Utils.eq(this.getMagnetUri(), anotherUri);
        }
    }

    @Override
    public String toString() {
        // The output is the URI text (empty when there is none), then the attribute map, then "!"
        // and the manager.
        StringBuilder builder = new StringBuilder((null == this.entityUri ? "" : this.entityUri.toString()));
        builder.append(attributes);
        builder.append("!").append(entityManager);
        return builder.toString();
    }

    @Override
    public void assertIsValid() {
        super.assertIsValid();
    }


    /**
     * Clears the MAGNET URI and the ID derived from it
     */
    @Override
    public void resetMagnetUri() {
        // Refuses to run on a read-only entity; otherwise it clears the URI, and
        // setIdFromUri(null) then removes the "id" attribute.
        assertNotReadOnly();
        this.entityUri = null;
        setIdFromUri(this.entityUri);
    }

    /**
     * helper - sets ID extracted from uri, or removes it if the uri is null
     *
     * @param resourceUri MAGNET URI of this resource
     */
    private void setIdFromUri(MagnetUri resourceUri) {
        assertNotReadOnly();
        if (resourceUri != null) {
            // Mirrors the URI's id into the attribute map, so the "id" attribute matches what
            // getId returns.
            this.attributes.put("id", resourceUri.getId());
        } else {
            this.attributes.remove("id");
        }
    }

    /**
     * get the schema-defined primary ID that the connector uses. Mapping to and from MAGNET URI is connector specific.
     *
     * @return primary ID
     */
    @Override
    public String getId() {
        // The id is read from the URI rather than from the attribute map, and it is null when
        // there is no URI.
        return this.entityUri != null ? this.entityUri.getId() : null;
    }

    @Override
    public boolean isActive() {
        // An entity that never had "magnetActive" set counts as active.
        return get("magnetActive", Boolean.TRUE);
    }

    @Override
    public void setActive(boolean active) {
        setAttribute("magnetActive", active);
    }

    @Override
    public void setActive() {
        setActive(true);
    }

    @Override
    public Long getVersion() {
        // An unset "magnetVersion" reads as 0; BaseEntity.this here is simply this.
        return BaseEntity.this.get("magnetVersion", Long.valueOf(0));
    }

    @Override
    public void setVersion(Long versionId) {
        BaseEntity.this.setAttribute("magnetVersion", versionId);
    }

    @Override
    public EntityAttributeContainerWriteable getEntityContainerWriteable() {
        return this;
    }

    @Override
    public <T extends Resource> void setRelated(String relationshipName, T toRelate) {
        // In the managed branch the relation is persisted through the manager at once, so nothing
        // is kept in the local container.
        assertNotReadOnly();
        if (entityManager != null) {

            RelationshipDefinition definition = validateAndGetRelationship(relationshipName);
            // Only singleton relationships are allowed here; for example, a relationship defined
            // as multi-valued must use addRelated instead.
            if (definition.isMultiValued()) {
                throw new IllegalArgumentException("setRelated can only be called on singleton relationships");

            }
            try {
                // The manager stores toRelate under this entity's URI and the given relationship
                // name.
                this.entityManager.persist(toRelate, entityUri, relationshipName);
            } catch (ResourceAlreadyExistsException e) {
                // should not happen
                throw new PlatformRuntimeException(e);
            }

        } else {

            relationships.setRelated(relationshipName, toRelate);
        }
    }

    @Override
    public <T extends Resource> void addRelated(String relationshipName, T toRelate) {
        assertNotReadOnly();
        if (entityManager != null) {
            RelationshipDefinition definition = validateAndGetRelationship(relationshipName);
            // Mirror of setRelated, but it requires a multi-valued relationship definition.
            if (!definition.isMultiValued()) {
                throw new IllegalArgumentException("addRelated can only be called on multivalue relationship");
            }
            try {
                this.entityManager.persist(toRelate, entityUri, relationshipName);
            } catch (ResourceAlreadyExistsException e) {
                // should not happen
                throw new PlatformRuntimeException(e);
            }
        } else {
            relationships.addRelated(relationshipName, toRelate);
        }
    }

    @Override
    public <T extends Resource> void removeRelated(String relationshipName, T toUnrelate) {
        assertNotReadOnly();
        if (entityManager != null) {
            try {
                // Removes the relation through the manager by the two URIs, without first checking
                // that the relationship name is defined. A missing resource is reported as
                // IllegalArgumentException.
                this.entityManager.remove(toUnrelate.getMagnetUri(), getMagnetUri(), relationshipName);
            } catch (ResourceDoesNotExistException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            relationships.removeRelated(relationshipName, toUnrelate);
        }
    }

    /**
     * set the relationship schema
     *
     * @param relationshipSchema The schema that contains relationships information
     */
    @Override
    public void setRelationshipSchema(RelationshipSchema relationshipSchema) {
        // The schema lives in the container, so replacing the container must carry the schema
        // over, as clearRelationships does.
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
    public <T extends Resource> T getRelatedEntity(String relationshipName) {
        if (entityManager != null) {
            RelationshipDefinition definition = validateAndGetRelationship(relationshipName);
            // In the managed mode this method rejects multi-valued definitions and serves only
            // singleton ones.
            if (definition.isMultiValued()) {
                throw new IllegalArgumentException("getRelated can only be called on multivalue relationships");
            }
            try {
                // The related resource is fetched from the manager on each call; it is not cached
                // in the local container.
                T relatedResource = entityManager.readRelated(entityUri, relationshipName);
                return relatedResource;
            } catch (ResourceDoesNotExistException e) {
                throw new PlatformRuntimeException(e);
            }
        } else {
            return relationships.getRelatedEntity(relationshipName);
        }
    }

    @Override
    public <T extends Resource> IterableResource<T> getRelatedEntities(String relationshipName) {
        if (entityManager != null) {
            // The managed read does not validate the relationship name. The third argument passed
            // is null.
            return entityManager.readRelated(entityUri, relationshipName, null);
        } else {
            // The double cast through the raw type retypes the container's result to
            // IterableResource<T> without a runtime check.
            return (IterableResource<T>) (IterableResource) relationships.getRelatedEntities(relationshipName);
        }
    }

    @Override
    public Relationships getRelationships() {
        // Returns this, so callers go through the manager-aware methods above rather than the raw
        // container.
        return this;
    }

    @Override
    protected void buildSchema(Class<? extends ResourceNode> clazz) {
        super.buildSchema(clazz);
        // The cast assumes the class passed in is a Resource type; it is unchecked.
        Class<? extends Resource> entityClass = (Class<? extends Resource>) clazz;
        // Runs after the attribute schema is built, so both schemas come from the same class.
        relationships.setRelationshipSchema(EntityFactory.getRelationshipSchema(entityClass));
    }

    @Override
    protected void buildSchema(Class<? extends ResourceNode> clazz, Collection<String> attributeNames) {
        super.buildSchema(clazz, attributeNames);
        Class<? extends Resource> entityClass = (Class<? extends Resource>) clazz;
        relationships.setRelationshipSchema(EntityFactory.getRelationshipSchema(entityClass));
    }


    @Override
    public void setMagnetUri(MagnetUri magnetUri) {
        assertNotReadOnly();
        // A null URI is accepted here and removes the "id" attribute.
        entityUri = magnetUri;
        setIdFromUri(magnetUri);
    }

    @Override
    public ResourceManager getEntityManager() {
        return entityManager;
    }

    private RelationshipDefinition validateAndGetRelationship(String relationshipName) {
        // Relies on the relationship schema having been set; a name the schema does not define
        // raises IllegalArgumentException.
        RelationshipDefinition toReturn = relationships.getRelationshipSchema().getRelationshipDefinition(relationshipName);
        if (toReturn == null) {
            throw new IllegalArgumentException("The relationship " + relationshipName + " is undefined.");
        }
        return toReturn;
    }

    /**
     * @return the relationships that are fully resolved and cached
     */
    public Relationships getCachedRelationships() {
        // Unlike getRelationships, this returns the local container directly and bypasses the
        // manager.
        return relationships;
    }

    /**
     * clear all relationships
     */
    public void clearRelationships() {
        // The replacement container keeps the old relationship schema but none of the related
        // entries.
        RelationshipContainer newContainer = new RelationshipContainer();
        newContainer.setRelationshipSchema(relationships.getRelationshipSchema());
        this.relationships = newContainer;
    }

    @Override
    public RelationshipsWriteable getRelationshipsContainerWriteable() {
        return this;
    }
}
