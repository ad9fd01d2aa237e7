package com.priraro.common.api;

import java.io.Closeable;

/**
 * A closeable iteration over resources of one type.
 */
public interface IterableResource<T> extends Iterable<T>, Closeable {
  /**
   * @return the type of the resources.
   */
  Class<? super T> getType();

  /**
   * @return the number of resources.
   */
  int getSize();
}
