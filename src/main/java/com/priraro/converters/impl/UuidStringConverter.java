package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

import java.util.UUID;

/**
 * Converts {@link UUID} values to and from text.
 */
public class UuidStringConverter implements AttributeValueConverter<UUID> {

  @Override
  public UUID valueOf(CharSequence text) {
    return null == text ? null : UUID.fromString(text.toString());
  }
}
