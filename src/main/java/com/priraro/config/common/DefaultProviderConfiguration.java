/*
 * Holds one configuration and its bean interface, and lazily builds a dynamic proxy to serve as
 * the config bean. Each proxy getter reads the attribute text at call time, uses the default-value
 * helper when the attribute is unset, and otherwise converts the text with a string converter
 * fetched on each call.
 */
package com.priraro.config.common;

import com.priraro.common.api.Reference;
import com.priraro.config.api.Configuration;
import com.priraro.config.spi.ProviderConfiguration;
import com.priraro.converters.api.StringConverter;
import com.priraro.converters.api.StringConverterManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;

/**
 * A {@link ProviderConfiguration} whose config bean is a proxy: each getter reads its attribute
 * from the configuration, else its {@code @DefaultValue}, converted to the getter's type.
 */
public class DefaultProviderConfiguration<T> implements ProviderConfiguration<T> {
  private final Configuration configuration;
  private final Class<T> type;
  private final Reference<StringConverterManager> scmRef;
  private String fileNamePath;
  private T bean;

  public DefaultProviderConfiguration(Configuration configuration, Class<T> type,
      Reference<StringConverterManager> scmRef) {
    this.configuration = configuration;
    this.type = type;
    this.scmRef = scmRef;
  }

  @Override
  public Configuration getConfiguration() {
    return configuration;
  }

  /**
   * Synchronized so that concurrent first calls create a single proxy, which keeps identity-based
   * equals consistent across callers.
   */
  @Override
  public synchronized T getConfigBean() {
    if (null == bean) {
      bean = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new BeanHandler()));
    }
    return bean;
  }

  @Override
  public Collection<Class<?>> getConfigTypes() {
    return Collections.<Class<?>>singletonList(type);
  }

  @Override
  public String getFileNamePath() {
    return fileNamePath;
  }

  @Override
  public void setFileNamePath(String fileNamePath) {
    this.fileNamePath = fileNamePath;
  }

  @Override
  public boolean isDefaultConfig() {
    // Default means that no file path was set; storing is skipped for such configurations.
    return null == fileNamePath;
  }

  private class BeanHandler implements InvocationHandler {
    @Override
    public Object invoke(Object proxy, Method m, Object[] args) {
      // Only equals, hashCode and toString of Object reach the handler; the first two use
      // identity, and toString gives the simple interface name plus the attribute map.
      if (Object.class == m.getDeclaringClass()) {
        switch (m.getName()) {
        case "equals":
          return proxy == args[0];
        case "hashCode":
          return System.identityHashCode(proxy);
        default:
          return type.getSimpleName() + configuration.getAttributes();
        }
      }
      // A method name that is not bean style maps to no attribute, so calling it fails.
      String attr = PropertiesConfiguration.attributeNameOf(m);
      if (null == attr) {
        throw new UnsupportedOperationException(m.toString());
      }
      String value = configuration.getValueAsString(attr);
      // An unset attribute is resolved by the default-value helper from the method and its return
      // type.
      if (null == value) {
        return DefaultValueHandler.defaultValueOf(m.getReturnType(), scmRef, m, null);
      }
      // Return types such as String, Object or CharSequence get the raw text without conversion.
      if (m.getReturnType().isAssignableFrom(String.class)) {
        return value;
      }
      // The manager is fetched on each call, so a missing manager and a missing converter end in
      // the same exception.
      StringConverter<?> sc = null == scmRef.get() ? null : scmRef.get().getStringConverter(m.getReturnType());
      if (null == sc) {
        throw new IllegalStateException("No string converter for " + m.getReturnType().getName() + " of " + attr);
      }
      return sc.valueOf(value);
    }
  }
}
