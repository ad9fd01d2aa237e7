package com.priraro.converters.impl;

import com.priraro.converters.api.StringConverter;
import com.priraro.converters.api.StringConverterManager;
import com.priraro.model.reflection.StringValueConverterFactory;

import javax.inject.Singleton;

/**
 * Gives the converters of {@link StringValueConverterFactory}.
 */
@Singleton
public class DefaultStringConverterManager implements StringConverterManager {

  @Override
  public <T> StringConverter<T> getStringConverter(Class<T> type) {
    return StringValueConverterFactory.getStringConverter(type);
  }
}
