package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

/**
 * Converts {@link Byte} values to and from text.
 */
public class ByteStringConverter implements AttributeValueConverter<Byte> {

  @Override
  public Byte valueOf(CharSequence text) {
    return null == text ? null : Byte.valueOf(text.toString());
  }
}
