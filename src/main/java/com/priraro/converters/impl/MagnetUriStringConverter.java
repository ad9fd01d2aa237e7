package com.priraro.converters.impl;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeValueConverter;

/**
 * Converts {@link MagnetUri} values to and from text.
 */
public class MagnetUriStringConverter implements AttributeValueConverter<MagnetUri> {

  @Override
  public MagnetUri valueOf(CharSequence text) {
    return null == text ? null : MagnetUri.create(text.toString());
  }
}
