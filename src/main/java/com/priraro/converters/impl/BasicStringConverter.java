package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

/**
 * Converts {@link String} values to and from text; the text is the value.
 */
public class BasicStringConverter implements AttributeValueConverter<String> {

  @Override
  public String valueOf(CharSequence text) {
    return null == text ? null : text.toString();
  }
}
