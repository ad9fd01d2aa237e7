package com.priraro.model.api;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.inject.Contract;
import com.priraro.model.api.projection.ResourceProjection;

import java.util.Collection;

/**
 * Creates, copies and builds nodes, and resolves node schemas by class.
 */
@Contract
public interface ResourceNodeCreator {

  /**
   * Create a new writable resource instance of with the provided <param>entityClass</param>
   */
  public <T extends ResourceNode> T createNode(final Class<T> entityClass);

  /**
   * Create a deep writable copy of the <param>template</param> without ANY changes to the identity (magnetUri) of the object.
   */
  public <T extends ResourceNode> T copyNode(final ResourceNode template);

  /**
   * Like copyNode(template), but only the named attributes are copied.
   */
  public <T extends ResourceNode> T copyNode(final ResourceNode template,
      final Collection<String> attributeNames);

  /**
   * Create a resource projection
   * @param entity
   * @param attributeNames
   * @return the projection of the given attributes
   */
  ResourceProjection createResourceProjection(ResourceNode entity,
      Collection<String> attributeNames);

  /**
   * Construct a new instance of the given <param>entityClass</param> with
   * the attributes of the <param>template</param>.
   */
  public <T extends ResourceNodeWriteable> T createNodeFromNode(final Class<? extends ResourceNode> entityClass,
                                                                final ResourceNode template);

  /**
   * Get the builder for {@code entityClass}
   * @param entityClass
   * @return builder
   */
  public <U extends ResourceNode , T extends ResourceNodeBuilder<U,T>> T createNodeBuilder(final Class<U> entityClass);

  /**
   * Get the AttributeSchema associated with the given entity type.
   */
  public AttributeSchema getAttributeSchema(Class<? extends ResourceNode> nodeClass);


  /**
   * Attribute schema for the node class, restricted to the given property names.
   */
  public AttributeSchema getAttributeSchema(Class<? extends ResourceNode> nodeClass, Collection<String> propertyNames);

  /**
   * Type name under which the given node class is known.
   */
  public String getNodeTypeForClass(Class<? extends ResourceNode> nodeClass);
}
