/*
 * Contract for setting an object's active state, with or without an explicit flag.
 */
package com.priraro.common.api;

public interface Activatable {
  void setActive(boolean active);
  void setActive();
}
