package com.priraro.model.impl.attributes;

import com.priraro.attributes.api.AttributeMatch;
import com.priraro.model.api.Resource;

/**
 * Provides the generic attribute match builder methods.
 * 
 * Using these methods won't let you modify
 * relationships (You need other methods for
 * relationships).
 */
public class AttributeMatchBuilder extends
    AttributeMatchBuilderBase<AttributeMatch, AttributeMatchBuilder> {

  public static AttributeMatchBuilder getBuilder(AttributeMatch toClone){
    return new AttributeMatchBuilder(toClone);
  }

  public static AttributeMatchBuilder getBuilder(String entityClass) {
      return new AttributeMatchBuilder(entityClass);
  }

  /**
   * Keyed by the fully qualified class name, the same as the String overload.
   */
  public static AttributeMatchBuilder getBuilder(Class<?> entityClass) {
      return new AttributeMatchBuilder(entityClass.getName());
  }

  public<V extends Resource> AttributeMatchBuilder(Class<V> entityClass) {
      super(entityClass.getName());
  }

  public AttributeMatchBuilder(String entityClass) {
      super(entityClass);
  }
  /**
   * Copies the entity class, the attribute, expression and ordering lists, and the filter. Paging
   * values start again from their defaults.
   */
  protected AttributeMatchBuilder(AttributeMatch toClone){
    super(toClone);
  }
  /**
   * Perform the actual build
   *
   * @return
   */
  @Override
  public AttributeMatch build() {
      return new AttributeMatchImpl();
  }
}
