package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

/**
 * Converts {@link Integer} values to and from text.
 */
public class IntegerStringConverter implements AttributeValueConverter<Integer> {

  @Override
  public Integer valueOf(CharSequence text) {
    return null == text ? null : Integer.valueOf(text.toString());
  }
}
