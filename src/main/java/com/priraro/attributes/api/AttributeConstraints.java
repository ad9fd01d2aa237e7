package com.priraro.attributes.api;

/**
 * Constraints on the values of an attribute.
 */
public interface AttributeConstraints {

  /**
   * @return the maximum size of a value, or null for no limit
   */
  Integer getMaxSize();
}
