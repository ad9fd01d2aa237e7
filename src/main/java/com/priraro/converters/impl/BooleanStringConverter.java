package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

/**
 * Converts {@link Boolean} values to and from text; only "true" and "false" (in any case) are
 * read.
 */
public class BooleanStringConverter implements AttributeValueConverter<Boolean> {

  @Override
  public Boolean valueOf(CharSequence text) {
    if (null == text) {
      return null;
    }
    String s = text.toString();
    if ("true".equalsIgnoreCase(s)) {
      return Boolean.TRUE;
    }
    if ("false".equalsIgnoreCase(s)) {
      return Boolean.FALSE;
    }
    throw new IllegalArgumentException("Not a boolean: " + s);
  }
}
