package com.priraro.config.spi;

import com.priraro.inject.Contract;

import java.util.Properties;

/**
 * Another source of configuration attributes (such as configuration.ini) that overrides the
 * configuration files.
 */
@Contract
public interface PropertyOverrides {
  /**
   * @param key the configuration, {@code <name>-<instanceId>}.
   * @return the attributes with the overrides applied.
   */
  Properties override(String key, Properties props);

  /**
   * Stores the attributes of the configuration in the override source.
   */
  void store(String key, Properties props);
}
