/*
 * Base attribute type for beans: any class with an ObjectFactory is classed as MAGNET_BEAN, and
 * every other class is left to the core attribute type's own classification.
 */
package com.priraro.beans.schema;

import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.common.AbstractCoreAttributeType;
import com.priraro.model.beans.ObjectFactory;

/**
 * Defines the common implementation of all Beans Attribute Types.
 */
public abstract class AbstractBeanAttributeType<T> extends AbstractCoreAttributeType<T> {
  protected AbstractBeanAttributeType(){

  }

  protected AbstractBeanAttributeType(Class<?> t) {
    super(t);
  }
  protected AbstractBeanAttributeType(Class<?> t, Class<?> componentClass) {
    super(t,componentClass);
  }

  /**
   * A null from tryGet means the class has no bean factory, so the decision falls through to the
   * core rule.
   */
  @Override
  protected AttributeType.Type getType(Class<?> clazz) {
    ObjectFactory factory = ObjectFactory.tryGet(clazz);

    if (factory != null) {
      return AttributeType.Type.MAGNET_BEAN;
    }
    return super.getType(clazz);
  }


}
