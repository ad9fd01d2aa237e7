package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

/**
 * Converts {@link Character} values to and from text of exactly one character.
 */
public class CharStringConverter implements AttributeValueConverter<Character> {

  @Override
  public Character valueOf(CharSequence text) {
    if (null == text) {
      return null;
    }
    if (text.length() != 1) {
      throw new IllegalArgumentException("Not a single character: " + text);
    }
    return text.charAt(0);
  }
}
