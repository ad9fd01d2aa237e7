package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

/**
 * Converts {@link Long} values to and from text.
 */
public class LongStringConverter implements AttributeValueConverter<Long> {

  @Override
  public Long valueOf(CharSequence text) {
    return null == text ? null : Long.valueOf(text.toString());
  }
}
