package com.priraro.config.spi;

import com.priraro.config.api.Configuration;

import java.util.Collection;

/**
 * A configuration as given to a configured service: the configuration, its config bean and the file
 * it is stored in.
 */
public interface ProviderConfiguration<T> {
  Configuration getConfiguration();

  /**
   * @return the config bean reading the configuration.
   */
  T getConfigBean();

  /**
   * @return the config bean interfaces.
   */
  Collection<Class<?>> getConfigTypes();

  /**
   * @return the path of the file the configuration is stored in, or null.
   */
  String getFileNamePath();

  void setFileNamePath(String fileNamePath);

  /**
   * @return true when no file holds the configuration, so there is nothing to store.
   */
  boolean isDefaultConfig();
}
