package com.priraro.converters.api;

import com.priraro.inject.Contract;

/**
 * Gives the string converter of a type.
 */
@Contract
public interface StringConverterManager {

  /**
   * @param type the type to convert, a wrapper or primitive class for the primitive types
   * @return the converter of the type, or null when there is none
   */
  <T> StringConverter<T> getStringConverter(Class<T> type);
}
