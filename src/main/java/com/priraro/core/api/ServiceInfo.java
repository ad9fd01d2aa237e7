package com.priraro.core.api;

import java.util.List;

/**
 * What the runtime knows of a service.
 */
public interface ServiceInfo {
  boolean exists();

  /**
   * @return the service's names and aliases.
   */
  List<String> getNameAliases();
}
