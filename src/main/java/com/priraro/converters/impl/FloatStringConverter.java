package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

/**
 * Converts {@link Float} values to and from text.
 */
public class FloatStringConverter implements AttributeValueConverter<Float> {

  @Override
  public Float valueOf(CharSequence text) {
    return null == text ? null : Float.valueOf(text.toString());
  }
}
