package com.priraro.core.api;

/**
 * Fills injection points.
 */
public interface Injector {
  /**
   * Injects the members of an existing object.
   */
  void inject(Object target);

  /**
   * Creates an object of the class and injects it.
   */
  <T> T inject(Object qualifier, Object context, Class<T> type);
}
