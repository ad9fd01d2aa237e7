package com.priraro.converters.api;

/**
 * Converts values of one type to and from their text form.
 *
 * @param <T> the type converted
 */
public interface StringConverter<T> {

  /**
   * Parses the text form of a value.
   *
   * @param text the text, may be null
   * @return the value, or null for null text
   * @throws IllegalArgumentException when the text is not a valid value of the type
   */
  T valueOf(CharSequence text);

  /**
   * Gives the text form of a value.
   *
   * @param value the value, may be null
   * @return the text, or null for a null value
   */
  default String toString(T value) {
    return null == value ? null : value.toString();
  }
}
