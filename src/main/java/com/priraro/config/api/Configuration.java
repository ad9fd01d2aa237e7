package com.priraro.config.api;

import com.priraro.attributes.api.AttributeSchema;

import java.util.Map;

/**
 * One configuration: the attributes of {@code <name>-<instanceId>}.
 */
public interface Configuration {
  String getName();

  String getInstanceId();

  /**
   * @return the attributes as stored (attribute name to value).
   */
  Map<String, Object> getAttributes();

  /**
   * @return the attribute's value as text, or null when it is not set.
   */
  String getValueAsString(String name);

  /**
   * @return the schema of the config bean's attributes.
   */
  AttributeSchema getAttributeSchema();
}
