package com.priraro.attributes.api;

import java.util.Map;

/**
 * Holds attribute values together with the schema that describes them.
 */
public interface AttributeContainer {

  AttributeSchema getAttributeSchema();

  Map<String, Object> getAttributes();

  /**
   * @return the value of the named attribute, or null
   */
  Object getValue(String name);

  /**
   * @return true if the container is a partial copy holding only some attributes
   */
  boolean isSparse();

  /**
   * @return true if the values satisfy every expression of the match
   */
  boolean match(AttributeMatch match);
}
