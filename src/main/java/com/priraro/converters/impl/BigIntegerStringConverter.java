package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

import java.math.BigInteger;

/**
 * Converts {@link BigInteger} values to and from text.
 */
public class BigIntegerStringConverter implements AttributeValueConverter<BigInteger> {

  @Override
  public BigInteger valueOf(CharSequence text) {
    return null == text ? null : new BigInteger(text.toString());
  }
}
