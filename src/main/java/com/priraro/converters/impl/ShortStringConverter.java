package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

/**
 * Converts {@link Short} values to and from text.
 */
public class ShortStringConverter implements AttributeValueConverter<Short> {

  @Override
  public Short valueOf(CharSequence text) {
    return null == text ? null : Short.valueOf(text.toString());
  }
}
