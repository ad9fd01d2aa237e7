package com.priraro.controller.schema.spi;

import com.priraro.inject.Contract;

/**
 * Registry to store controller schemas, and retrieve them on-demand.
 * The writable side of the {@link ControllerSchemaFactory}.
 */
@Contract
public interface ControllerSchemaRegistry {

  /**
   * Adds the given controller schema. Overrides any previous
   * controller schema with the same interface name.
   *
   * @param controllerSchema the given controller schema
   */
  void addControllerSchema(ControllerSchema controllerSchema);

  /**
   * Removes the controller by its associated interface name.
   *
   * @param interfaceName interface name of the controller
   * @return true, if the controller was removed, and false otherwise
   */
  boolean removeControllerSchema(String interfaceName);
}
