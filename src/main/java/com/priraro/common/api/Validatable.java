/*
 * Contract with one validity check that returns no result and that callers invoke on demand.
 */
package com.priraro.common.api;

public interface Validatable {
  void assertIsValid();
}
