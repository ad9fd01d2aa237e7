package com.priraro.config.spi;

import com.priraro.inject.Contract;

import java.util.Properties;

/**
 * Creates provider configurations.
 */
@Contract
public interface ConfiguredProviders {
  /**
   * @param name the configuration name, for example "Security".
   * @param instanceId the instance id, for example "1".
   * @param props the attributes.
   * @param type the config bean interface.
   */
  <T> ProviderConfiguration<T> createProviderConfiguration(String name, String instanceId, Properties props,
      Class<T> type);
}
