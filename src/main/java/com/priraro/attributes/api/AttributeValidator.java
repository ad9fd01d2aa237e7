package com.priraro.attributes.api;

/**
 * Checks the values set for an attribute.
 */
public interface AttributeValidator {

  /**
   * @param value the value being set, may be null
   * @return true if the value is valid
   */
  boolean isValid(Object value);
}
