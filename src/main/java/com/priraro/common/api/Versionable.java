/*
 * Contract for reading and writing a boxed, and so nullable, Long version.
 */
package com.priraro.common.api;

public interface Versionable {
  Long getVersion();
  void setVersion(Long version);
}
