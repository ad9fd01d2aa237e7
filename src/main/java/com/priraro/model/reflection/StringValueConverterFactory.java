package com.priraro.model.reflection;

import com.priraro.converters.api.StringConverter;
import com.priraro.converters.impl.DefaultStringConverterManager;

/**
 * Turns text into values of a given class, through the string converters.
 */
public class StringValueConverterFactory {

  /**
   * Converts text into a value of the given class: through its converter, by constant name for an
   * enum, or unchanged when the class accepts a String.
   *
   * @throws IllegalArgumentException when the text is not a valid value or the class has no
   *         conversion from text
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static Object getStringValue(Class<?> type, String value) {
    StringConverter<?> converter = DefaultStringConverterManager.converterOf(type);
    if (null != converter) {
      return converter.valueOf(value);
    }
    if (null == value || type.isAssignableFrom(String.class)) {
      return value;
    }
    if (type.isEnum()) {
      return Enum.valueOf((Class) type, value);
    }
    throw new IllegalArgumentException("No conversion from text to " + type.getName());
  }
}
