/*
 * Base for attribute types here: constructors hand the class and optional component class to the
 * bean base type, and classification adds one node case first.
 */
package com.priraro.model.api.common;

import com.priraro.attributes.api.AttributeType;
import com.priraro.beans.schema.AbstractBeanAttributeType;
import com.priraro.model.api.ResourceNode;

/**
 * Base class for attribute types.
 *
 */
public abstract class AbstractAttributeType<T> extends AbstractBeanAttributeType<T> {

  protected AbstractAttributeType() {
  }

  protected AbstractAttributeType( Class<?> t ) {
    super(t);
  }

  protected AbstractAttributeType( Class<?> t, Class<?> componentClass ) {
    super(t, componentClass);
  }

  @Override
  protected AttributeType.Type getType( final Class<?> clazz ) {
    // Any ResourceNode implementation is classed MAGNET_NODE before the inherited rules apply.
    if( ResourceNode.class.isAssignableFrom(clazz) ) {
      return AttributeType.Type.MAGNET_NODE;
    }
    return super.getType(clazz);
  }
}
