package com.priraro.core.api;

import com.priraro.common.api.Reference;

/**
 * Looks up services.
 */
public interface Services {
  /**
   * @return a reference to the best service of the contract under the name, or null.
   */
  <T> Reference<T> lookup(Class<?> contract, String name, boolean create);

  /**
   * @return the best service of the contract under the alias, or null.
   */
  <T> T lookupFirst(Class<T> contract, Object qualifier, String alias);
}
