/*
 * Holds one static table from class to converter, filled once by the static block when the class
 * is first initialised and only read after that, so every instance and the static lookup see the
 * same entries. A lookup is by exact class. A subclass of a listed type finds nothing, and neither
 * does an unlisted type; both give null. The instance method passes straight through to the static
 * one.
 */
package com.priraro.converters.impl;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeValueConverter;
import com.priraro.converters.api.StringConverter;
import com.priraro.converters.api.StringConverterManager;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import javax.inject.Singleton;

/**
 * The one table of string converters by class, which the bean reader, the value factory and the
 * attribute types read too.
 */
@Singleton
public class DefaultStringConverterManager implements StringConverterManager {

  /**
   * Raw key and value types let one converter object go under both a wrapper class and its
   * primitive class.
   */
  private static HashMap<Class, AttributeValueConverter> converters = new HashMap<Class, AttributeValueConverter>();
  
  static {
    // Each converter object is reused for its wrapper and primitive keys. For example,
    // Integer.class and Integer.TYPE (int.class) both map to the same IntegerStringConverter, so
    // converterOf(int.class) == converterOf(Integer.class).
    AttributeValueConverter typeConverter = new BasicStringConverter();
    converters.put(String.class, typeConverter);
    typeConverter = new BooleanStringConverter();
    converters.put(Boolean.class, typeConverter);
    converters.put(Boolean.TYPE, typeConverter);
    typeConverter = new ByteStringConverter();
    converters.put(Byte.class, typeConverter);
    converters.put(Byte.TYPE, typeConverter);
    typeConverter = new CharStringConverter();
    converters.put(Character.class, typeConverter);
    converters.put(Character.TYPE, typeConverter);
    typeConverter = new IntegerStringConverter();
    converters.put(Integer.class, typeConverter);
    converters.put(Integer.TYPE, typeConverter);
    typeConverter = new BigIntegerStringConverter();
    converters.put(BigInteger.class, typeConverter);
    typeConverter = new LongStringConverter();
    converters.put(Long.class, typeConverter);
    converters.put(Long.TYPE, typeConverter);
    typeConverter = new ShortStringConverter();
    converters.put(Short.class, typeConverter);
    converters.put(Short.TYPE, typeConverter);
    typeConverter = new DateStringConverter();
    converters.put(Date.class, typeConverter);
    typeConverter = new FloatStringConverter();
    converters.put(Float.class, typeConverter);
    converters.put(Float.TYPE, typeConverter);
    typeConverter = new DoubleStringConverter();
    converters.put(Double.class, typeConverter);
    converters.put(Double.TYPE, typeConverter);
    typeConverter = new BigDecimalStringConverter();
    converters.put(BigDecimal.class, typeConverter);
    typeConverter = new MagnetUriStringConverter();
    converters.put(MagnetUri.class, typeConverter);
    typeConverter = new UriStringConverter();
    converters.put(URI.class, typeConverter);
    typeConverter = new UrlStringConverter();
    converters.put(URL.class, typeConverter);
    typeConverter = new UuidStringConverter();
    converters.put(UUID.class, typeConverter);
  }

  /**
   * @param type the type to convert, a wrapper or primitive class for the primitive types
   * @return the converter of the type, or null when there is none
   */
  @SuppressWarnings("unchecked")
  public static <T> AttributeValueConverter<T> converterOf(Class<T> type) {
    // The cast is unchecked because the map is raw. It holds only because each put above pairs a
    // class with the converter for that class.
    return converters.get(type);
  }

  @Override
  public <T> StringConverter<T> getStringConverter(Class<T> type) {
    // Returns the same object the static lookup gives, so callers through the contract and through
    // converterOf share one converter per class.
    return converterOf(type);
  }
}
