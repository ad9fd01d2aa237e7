package com.priraro.controller.schema.spi;

import com.priraro.inject.Contract;

import java.util.Set;

/**
 * Factory interface to get controller schema objects.
 */
@Contract
public interface ControllerSchemaFactory {
  /**
   * Get a registered controller schema by its interface name.
   *
   * @param interfaceName interface name of the target controller.
   * @return found controller schema, or null
   */
  ControllerSchema getControllerSchema(String interfaceName);

  /**
   * Get a set of all the controller schemas that are registered
   * with this controller factory.
   *
   * @return the set of all the controller schemas
   */
  Set<ControllerSchema> getAllControllerSchemas();
}
