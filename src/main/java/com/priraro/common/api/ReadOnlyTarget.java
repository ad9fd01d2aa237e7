/*
 * Contract for reading an object's read-only state and for setting it.
 */
package com.priraro.common.api;

public interface ReadOnlyTarget {
  boolean isReadOnly();
  void setReadOnly();
}
