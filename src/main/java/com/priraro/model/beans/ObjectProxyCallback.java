package com.priraro.model.beans;

import com.priraro.model.reflection.Type;

/**
 * Receives the getter calls made on a bean proxy (see {@link ObjectFactory#createProxy}).
 */
public interface ObjectProxyCallback {
  /**
   * Called for each getter invoked on the proxy.
   *
   * @param proxy the proxy whose getter was called
   * @param propertyName the name of the property behind the getter
   * @param propertyType the type of that property
   * @return the value the getter returns; must not be null for a primitive type
   */
  Object onPropertyInvoked(Object proxy, String propertyName, Type<?> propertyType);
}
