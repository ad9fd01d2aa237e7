package com.priraro.controller.api;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.controller.schema.spi.ControllerSchema;

import java.util.Map;
import java.util.Set;

/**
 * Definition of a dynamic controller: its schema, beans, router and configuration.
 */
public interface DynamicControllerDefinition {

  public ControllerSchema getSchema();

  /**
   * Attribute schemas of the beans the controller exposes.
   */
  public Set<AttributeSchema> getBeans();

  public String getRouter();

  public Map<String, String> getConfiguration();
}
