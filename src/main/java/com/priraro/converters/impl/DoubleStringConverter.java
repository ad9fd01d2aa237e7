package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

/**
 * Converts {@link Double} values to and from text.
 */
public class DoubleStringConverter implements AttributeValueConverter<Double> {

  @Override
  public Double valueOf(CharSequence text) {
    return null == text ? null : Double.valueOf(text.toString());
  }
}
