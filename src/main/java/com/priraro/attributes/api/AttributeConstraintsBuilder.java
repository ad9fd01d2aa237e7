package com.priraro.attributes.api;

/**
 * Builds the constraints of an attribute type; {@link #build()} sets them on the type.
 */
public interface AttributeConstraintsBuilder {

  AttributeConstraintsBuilder maxSize(Integer maxSize);

  AttributeConstraints build();
}
