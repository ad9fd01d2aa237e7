/*
 * Parses text into a java.net.URL, returning null for null text and turning malformed text into an
 * IllegalArgumentException.
 */
package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Converts {@link URL} values to and from text.
 */
public class UrlStringConverter implements AttributeValueConverter<URL> {

  @Override
  public URL valueOf(CharSequence text) {
    if (null == text) {
      return null;
    }
    try {
      return new URL(text.toString());
    } catch (MalformedURLException e) {
      // The method declares no checked exception, so the malformed case is wrapped, keeping its
      // cause.
      throw new IllegalArgumentException("Not a URL: " + text, e);
    }
  }
}
