package com.priraro.langpack.builder.rest.parser.unknownproperty;

/**
 * Messages and a fallback type for a JSON property whose type the example cannot reveal.
 */
public interface UnknownAttributeType {

  /**
   * Message reported when the property is treated as an error.
   */
  String getErrorMessage();

  /** warning used when the data type cannot be inferred from the json example */
  String getDefualtTypeMessage();

  /**
   * Message reported when the property is skipped.
   */
  String getIgnoreMessage();
  
  /** return default java data type for unknown property value */
  String getDefaultType();
}
