package com.priraro.model.reflection;

import com.priraro.api.MagnetUri;
import com.priraro.converters.api.StringConverter;
import com.priraro.converters.impl.BasicStringConverter;
import com.priraro.converters.impl.BigDecimalStringConverter;
import com.priraro.converters.impl.BigIntegerStringConverter;
import com.priraro.converters.impl.BooleanStringConverter;
import com.priraro.converters.impl.ByteStringConverter;
import com.priraro.converters.impl.CharStringConverter;
import com.priraro.converters.impl.DateStringConverter;
import com.priraro.converters.impl.DoubleStringConverter;
import com.priraro.converters.impl.FloatStringConverter;
import com.priraro.converters.impl.IntegerStringConverter;
import com.priraro.converters.impl.LongStringConverter;
import com.priraro.converters.impl.MagnetUriStringConverter;
import com.priraro.converters.impl.ShortStringConverter;
import com.priraro.converters.impl.UriStringConverter;
import com.priraro.converters.impl.UrlStringConverter;
import com.priraro.converters.impl.UuidStringConverter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Turns text into values of a given class, through the string converters.
 */
public class StringValueConverterFactory {

  /**
   * Filled once here and only read afterwards. Primitive classes share the converter of their
   * wrapper.
   */
  private static final Map<Class<?>, StringConverter<?>> CONVERTERS = new HashMap<Class<?>, StringConverter<?>>();

  static {
    put(new BasicStringConverter(), String.class);
    put(new BooleanStringConverter(), Boolean.class, Boolean.TYPE);
    put(new ByteStringConverter(), Byte.class, Byte.TYPE);
    put(new CharStringConverter(), Character.class, Character.TYPE);
    put(new ShortStringConverter(), Short.class, Short.TYPE);
    put(new IntegerStringConverter(), Integer.class, Integer.TYPE);
    put(new LongStringConverter(), Long.class, Long.TYPE);
    put(new FloatStringConverter(), Float.class, Float.TYPE);
    put(new DoubleStringConverter(), Double.class, Double.TYPE);
    put(new BigIntegerStringConverter(), BigInteger.class);
    put(new BigDecimalStringConverter(), BigDecimal.class);
    put(new DateStringConverter(), Date.class);
    put(new MagnetUriStringConverter(), MagnetUri.class);
    put(new UriStringConverter(), URI.class);
    put(new UrlStringConverter(), URL.class);
    put(new UuidStringConverter(), UUID.class);
  }

  private static void put(StringConverter<?> converter, Class<?>... types) {
    for (Class<?> type : types) {
      CONVERTERS.put(type, converter);
    }
  }

  /**
   * @return the converter of the class, or null when there is none
   */
  @SuppressWarnings("unchecked")
  public static <T> StringConverter<T> getStringConverter(Class<T> type) {
    return (StringConverter<T>) CONVERTERS.get(type);
  }

  /**
   * Converts text into a value of the given class: through its converter, by constant name for an
   * enum, or unchanged when the class accepts a String.
   *
   * @throws IllegalArgumentException when the text is not a valid value or the class has no
   *         conversion from text
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static Object getStringValue(Class<?> type, String value) {
    StringConverter<?> converter = CONVERTERS.get(type);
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
