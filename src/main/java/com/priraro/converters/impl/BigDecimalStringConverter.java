package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

import java.math.BigDecimal;

/**
 * Converts {@link BigDecimal} values to and from text.
 */
public class BigDecimalStringConverter implements AttributeValueConverter<BigDecimal> {

  @Override
  public BigDecimal valueOf(CharSequence text) {
    return null == text ? null : new BigDecimal(text.toString());
  }
}
