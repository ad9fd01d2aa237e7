package com.priraro.attributes.api;

/**
 * Decides how a writer writes data attributes.
 */
public interface DataWriteHandler {

  /**
   * @return the text that identifies the data in the output, or null when not handled
   */
  String handleDataAttribute(Data data);
}
