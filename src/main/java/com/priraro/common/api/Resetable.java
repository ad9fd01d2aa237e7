/*
 * Contract for objects that offer a single reset operation with no result.
 */
package com.priraro.common.api;

public interface Resetable {
  void reset();
}
