package com.priraro.model.api;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.inject.Contract;

import java.util.Set;

/**
 * Simple interface used to query for the attribute
 * schemas that have been provided by the environment.
 */
@Contract
public interface SimpleSchemaManager {

  /**
   * all supported magnet types.
   */
  public Set<String> getSupportedTypes();

  /**
   * get the attribute schema for the provided type
   */
  public AttributeSchema getAttributeSchema(String type);

  /**
   * get the schema provider for the provided magnet type
   */
  public ResourceSchemaProvider getResourceSchemaProvider(final String type);

}
