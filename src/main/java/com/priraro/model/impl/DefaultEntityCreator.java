/*
 * Creates, copies and describes model entities and nodes by handing each EntityCreator call to the
 * matching static EntityFactory method. There are two exceptions: createNode returns a new
 * BaseNode for exactly ResourceNode or ResourceProjection, and createEntity(Class) returns a new
 * BaseEntity for exactly Resource. The class keeps no fields, so every result and schema comes
 * straight from EntityFactory or from one of those two constructors, and calls need no particular
 * order.
 */
package com.priraro.model.impl;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.model.api.EntityCreator;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceBuilder;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceNodeBuilder;
import com.priraro.model.api.ResourceNodeWriteable;
import com.priraro.model.api.ResourceWriteable;
import com.priraro.model.api.common.EntityFactory;
import com.priraro.model.api.projection.ResourceProjection;
import com.priraro.model.api.relations.RelationshipSchema;

import java.util.Collection;

import javax.inject.Singleton;

/**
 * This class is a facade around the EntityFactory class.
 */
@Singleton
public class DefaultEntityCreator implements EntityCreator {
    @Override
    public <T extends ResourceNode> T createNode(Class<T> clazz) {
        // Classes are compared by identity, so only the two bare interfaces take this path; a
        // subinterface or implementation class of ResourceNode falls through to EntityFactory even
        // if BaseNode would fit it.
        if (ResourceNode.class == clazz || ResourceProjection.class == clazz) {
            // The cast to T is unchecked, so if the caller's T is narrower than BaseNode, the
            // mismatch surfaces only where the result is used as that type.
            return (T) new BaseNode();
        }
        // For all other classes, which implementation is built and whether unknown classes fail is
        // decided inside EntityFactory.
        return EntityFactory.createNode(clazz);
    }

    /**
     * The copy overloads add no logic here; which attributes, relations or identity a copy keeps
     * is decided by EntityFactory alone.
     */
    @Override
    public <T extends ResourceNode> T copyNode(ResourceNode toCopy) {
        return EntityFactory.copyNode(toCopy);
    }

    @Override
    public <T extends ResourceNode> T copyNode(ResourceNode toCopy, Collection<String> attributeNames) {
        return EntityFactory.copyNode(toCopy, attributeNames);
    }

    @Override
    public ResourceProjection copyResourceProjection(ResourceProjection toCopy) {
        return EntityFactory.copyResourceProjection(toCopy);
    }

    /**
     * The projection is built from the given node and limited to the listed attribute names by
     * EntityFactory.
     */
    @Override
    public ResourceProjection createResourceProjection(ResourceNode entity, Collection<String> attributes) {
        return EntityFactory.createResourceProjection(entity, attributes);
    }

    @Override
    public <T extends ResourceWriteable> T createEntity(String entityClassName) {
        return EntityFactory.createEntity(entityClassName);
    }

    @Override
    public <T extends ResourceWriteable> T createEntity(Class<? extends Resource> entityClazz) {
        // As in createNode, only the exact Resource interface is answered with a plain BaseEntity;
        // any subtype goes to EntityFactory.
        if (Resource.class == entityClazz) {
            return (T) new BaseEntity();
        }
        return EntityFactory.createEntity(entityClazz);
    }

    /**
     * The magnet URI string is passed through unparsed, so its format is checked, if at all, by
     * EntityFactory.
     */
    @Override
    public <T extends ResourceWriteable> T createEntity(Class<? extends Resource> entityClazz, String magnetUriString) {
        return EntityFactory.createEntity(entityClazz, magnetUriString);
    }

    @Override
    public <T extends ResourceWriteable> T createEntity(String className, String magnetUriString) {
        return EntityFactory.createEntity(className, magnetUriString);
    }

    @Override
    public <T extends ResourceWriteable> T createEntityFromEntity(Class<? extends Resource> entityClazz,
                                                                  Resource toCopy) {
        return EntityFactory.createEntityFromEntity(entityClazz, toCopy);
    }

    @Override
    public <T extends ResourceNodeWriteable> T createNodeFromNode(Class<? extends ResourceNode> entityClazz, ResourceNode toCopy) {
        return EntityFactory.createNodeFromNode(entityClazz, toCopy);
    }

    @Override
    public <T extends ResourceWriteable> T createEntity(Class<? extends Resource> entityClazz,
                                                        String magnetUriString,
                                                        Collection<String> attributes) {
        return EntityFactory.createEntity(entityClazz, magnetUriString, attributes);
    }

    @Override
    public <T extends ResourceWriteable> T createEntity(String entityClazzName,
                                                        String magnetUriString,
                                                        Collection<String> attributes) {
        return EntityFactory.createEntity(entityClazzName, magnetUriString, attributes);
    }

    /**
     * The four identifying strings go to EntityFactory in the same order they arrive: collection,
     * entityType, domainName, idInDomain. Since all four are String, swapped arguments still
     * compile, so keep this order when editing either side.
     */
    @Override
    public <T extends ResourceWriteable> T createEntity(Class<? extends Resource> clazz,
                                                             String collection, String entityType,
                                                             String domainName, String idInDomain) {
        return EntityFactory.createEntity(clazz, collection, entityType, domainName, idInDomain);
    }

    @Override
    public <U extends ResourceNode, T extends ResourceNodeBuilder<U, T>> T createNodeBuilder(Class<U> clazz) {
        return EntityFactory.createNodeBuilder(clazz);
    }

    @Override
    public <U extends Resource, T extends ResourceBuilder<U, T>> T createEntityBuilder(Class<U> clazz) {
        return EntityFactory.createEntityBuilder(clazz);
    }

    @Override
    public <U extends Resource, T extends ResourceBuilder<U, T>> T createEntityBuilder(Class<U> clazz, String magnetUriString) {
        return EntityFactory.createEntityBuilder(clazz, magnetUriString);
    }

    /**
     * Uses the same four-string order as the createEntity overload above, so a builder and a
     * direct creation given the same strings receive identical arguments.
     */
    @Override
    public <U extends Resource, T extends ResourceBuilder<U, T>> T createEntityBuilder(Class<U> clazz, String collection, String entityType,
                                                                                  String domainName, String idInDomain) {
        return EntityFactory.createEntityBuilder(clazz, collection, entityType, domainName, idInDomain);
    }

    @Override
    public <T extends Resource> T copyEntity(Resource toCopy) {
        return EntityFactory.copyEntity(toCopy);
    }

    @Override
    public <T extends Resource> T copyEntity(Resource toCopy, Collection<String> attributeNames) {
        return EntityFactory.copyEntity(toCopy, attributeNames);
    }

    /**
     * Unlike the other copyEntity overloads, this one bounds its result by ResourceNode rather
     * than Resource, so callers may bind T to a node type.
     */
    @Override
    public <T extends ResourceNode> T copyEntity(Resource toCopy, String domainName, String idInDomain) {
        return EntityFactory.copyEntity(toCopy, domainName, idInDomain);
    }

    @Override
    public <T extends Resource> T copyEntity(Resource toCopy,
                                                 String collection,
                                                 String entityType,
                                                 String domainName,
                                                 String idInDomain) {
        return EntityFactory.copyEntity(toCopy, collection, entityType, domainName, idInDomain);
    }

    /**
     * Attribute and relationship schemas are not cached here; every lookup, by class name or by
     * class, is answered by EntityFactory.
     */
    @Override
    public AttributeSchema getAttributeSchema(String nodeClassName) {
        return EntityFactory.getAttributeSchema(nodeClassName);
    }

    @Override
    public AttributeSchema getAttributeSchema(Class<? extends ResourceNode> nodeClass) {
        return EntityFactory.getAttributeSchema(nodeClass);
    }

    @Override
    public AttributeSchema getAttributeSchema(Class<? extends ResourceNode> nodeClass,
                                              Collection<String> attributeSet) {
        return EntityFactory.getAttributeSchema(nodeClass, attributeSet);
    }

    @Override
    public String getNodeTypeForClass(Class<? extends ResourceNode> nodeClass) {
        return EntityFactory.getNodeTypeForClass(nodeClass);
    }

    @Override
    public RelationshipSchema getRelationshipSchema(String entityClassName) {
        return EntityFactory.getRelationshipSchema(entityClassName);
    }

    @Override
    public RelationshipSchema getRelationshipSchema(Class<? extends Resource> entityClass) {
        return EntityFactory.getRelationshipSchema(entityClass);
    }

}
