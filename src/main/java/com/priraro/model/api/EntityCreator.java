package com.priraro.model.api;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.inject.Contract;
import com.priraro.model.api.projection.ResourceProjection;
import com.priraro.model.api.relations.RelationshipSchema;

import java.util.Collection;

/**
 * Adds resource-level creation, copying and schema lookup to the node operations of
 * ResourceNodeCreator. Entities carry an identity (id, magnetUri, namespace, type, external
 * identifier) that plain nodes lack. The copyEntity variants either keep that identity or assign a
 * new one.
 */
@Contract
public interface EntityCreator
  extends ResourceNodeCreator {

  /**
   * Create a deep "writable" copy of the
   * <param>projection</param>.
   */
  public ResourceProjection copyResourceProjection(final ResourceProjection projection);

  /**
   * Create a new writable resource instance of with the provided <param>type</param>.
   * Typically this is used with user defined types such as is the case when naming a collection (e.g. Acccount).
   */
  public <T extends ResourceWriteable> T createEntity(final String type);


  /**
   * Create a new writable resource instance of with the provided <param>entityClass</param>.
   */
  public <T extends ResourceWriteable> T createEntity(final Class<? extends com.priraro.model.api.Resource> entityClass);

  /**
   * Create a new writable resource instance of with the provided <param>entityClass</param> and
   * the provided id.
   */
  public <T extends ResourceWriteable> T createEntity(final Class<? extends com.priraro.model.api.Resource> entityClass, final String resourceId);

  /**
   * Create a new writable resource instance of with the provided <param>type</param> and
   * the provided id.
   */
  public <T extends ResourceWriteable> T createEntity(final String type,
                                                      final String resourceId);
  /**
   * Creates a new WriteableEntity using attributes from the given templateEntity.
   *
   * @param entityClass The class of entity to create
   * @param templateEntity The template entity to source relationships and attributes from. Does not have to be of the same
   *                       type as <code>entityClass</code>
   * @param <T> The entity subclass
   * @return An new writeable entity
   */
  public <T extends ResourceWriteable> T createEntityFromEntity(final Class<? extends com.priraro.model.api.Resource> entityClass,
                                                                final com.priraro.model.api.Resource templateEntity);

  /**
   * Create a builder for the given entity class.
   */
  public <U extends Resource , T extends ResourceBuilder<U,T>> T createEntityBuilder(final Class<U> entityClass);
  /**
   * Builder whose built entity takes the given resource identifier.
   */
  public <U extends Resource , T extends ResourceBuilder<U,T>> T createEntityBuilder(final Class<U> entityClass, final String resourceIdentifier);
  /**
   * Builder with the full identity: resource identifier, namespace, type and external identifier.
   */
  public <U extends Resource , T extends ResourceBuilder<U,T>> T createEntityBuilder(final Class<U> entityClass, final String resourceIdentifier,
                                                                                    final String namespace, final String type, final String externalIdentifier);

  /**
   * Create a new writable resource instance of with the provided <param>entityClass</param>,
   * the provided id and the given attribute names.
   */
  public <T extends ResourceWriteable> T createEntity(final Class<? extends com.priraro.model.api.Resource> entityClass, final String resourceId,
                                                      final Collection<String> attributeNames);

  /**
   * Create a new writable resource instance of with the provided <param>type</param>,
   * the provided id and the given attribute names.
   */
  public <T extends ResourceWriteable> T createEntity(final String type,
                                                      final String resourceId, final Collection<String> attributeNames);


  /**
   * Create a new writable resource instance of with the provided <param>entityClass</param> and
   * the provided id.
   */
  public <T extends ResourceWriteable> T createEntity(final Class<? extends com.priraro.model.api.Resource> entityClass, final String resourceId,
                                                      final String namespace, final String type, final String externalIdentifier);

  /**
   * Create a deep writable copy of the <param>template</param> without ANY changes to the identity (magnetUri) of the object.
   */
  public <T extends Resource> T copyEntity(final Resource template);

  /**
   * Create a deep writable copy of the <param>template</param> but with the given attributeNames
   * without ANY changes to the identity (magnetUri) of the object.
   */
  public <T extends Resource> T copyEntity(final Resource template,
      final Collection<String> attributeNames);

  /**
   * Copy the <param>template</param> into a new instance of the given namespace and type.
   */
  public <T extends ResourceNode> T copyEntity(final Resource template,
      final String namespace, final String type);

  /**
   * Copy the <param>template</param> into a new instance with the given identifier, namespace and type.
   */
  public <T extends Resource> T copyEntity(final Resource template,
      final String resourceIdentifier,
      final String namespace, final String type, final String externalIdentifier);

  /**
   * Get the AttributeSchema associated with the given entity type.
   */
  public AttributeSchema getAttributeSchema(final String type);

  /**
   * Get the RelationshipSchema associated with the given entity type.
   */
  public RelationshipSchema getRelationshipSchema(final String type);

  /**
   * Get the RelationshipSchema associated with the given entity class.
   */
  public RelationshipSchema getRelationshipSchema(final Class<? extends Resource> entityClass);
}
