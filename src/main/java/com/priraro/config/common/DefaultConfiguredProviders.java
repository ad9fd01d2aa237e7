/*
 * Singleton factory that turns a configuration's name, instance id, loaded properties and bean
 * interface into a provider configuration backed by a properties configuration.
 */
package com.priraro.config.common;

import com.priraro.common.api.Reference;
import com.priraro.config.spi.ConfiguredProviders;
import com.priraro.config.spi.ProviderConfiguration;
import com.priraro.converters.api.StringConverterManager;

import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates {@link DefaultProviderConfiguration}s over {@link PropertiesConfiguration}s.
 */
@Singleton
public class DefaultConfiguredProviders implements ConfiguredProviders {
  @Inject
  private Reference<StringConverterManager> scmRef;

  @Override
  public <T> ProviderConfiguration<T> createProviderConfiguration(String name, String instanceId, Properties props,
      Class<T> type) {
    // Each call builds a fresh pair; the injected converter reference is passed on unresolved, so
    // it is only looked up when a getter runs.
    return new DefaultProviderConfiguration<T>(new PropertiesConfiguration(name, instanceId, props, type), type,
        scmRef);
  }
}
