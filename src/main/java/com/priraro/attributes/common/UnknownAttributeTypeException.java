package com.priraro.attributes.common;

/**
 * Thrown when a Java class or a type name has no attribute type.
 */
public class UnknownAttributeTypeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public UnknownAttributeTypeException(String message) {
    super(message);
  }
}
