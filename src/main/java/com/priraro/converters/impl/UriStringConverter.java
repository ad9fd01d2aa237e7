package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

import java.net.URI;

/**
 * Converts {@link URI} values to and from text.
 */
public class UriStringConverter implements AttributeValueConverter<URI> {

  @Override
  public URI valueOf(CharSequence text) {
    return null == text ? null : URI.create(text.toString());
  }
}
