package com.priraro.attributes.api;

/**
 * Receives the references to data that a reader finds in place of the content.
 */
public interface DataReadHandler {

  /**
   * @param target the container or bean the attribute belongs to
   * @param attributeName the attribute
   * @param reference the text that identifies the data
   */
  void registerDataReference(Object target, String attributeName, String reference);
}
