package com.priraro.attributes.api;

import java.util.Map;

/**
 * An attribute container whose values and schema can be set.
 */
public interface AttributeContainerWriteable extends AttributeContainer {

  void setAttribute(String name, Object value);

  /**
   * Sets every entry of the map as an attribute.
   */
  void applyAttributes(Map<String, Object> attributes);

  void setSchema(AttributeSchema schema);

  void setSparse(boolean sparse);
}
