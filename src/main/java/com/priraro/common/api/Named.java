/*
 * Contract for objects that expose a name through a single getter.
 */
package com.priraro.common.api;

public interface Named {
  String getName();
}
