package com.priraro.common.api;

/**
 * A handle on a value, typically a service that is created on first {@link #get()}.
 */
public interface Reference<T> {
  /**
   * @return the referenced value, or null when there is none.
   */
  T get();

  /**
   * @return the class of the referenced value (for a service, its implementation class).
   */
  Class<?> getType();
}
