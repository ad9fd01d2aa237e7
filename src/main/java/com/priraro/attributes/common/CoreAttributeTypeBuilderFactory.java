package com.priraro.attributes.common;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.attributes.api.AttributeValueConverter;
import com.priraro.attributes.api.Data;
import com.priraro.attributes.api.StringData;
import com.priraro.common.api.Reference;
import com.priraro.converters.impl.DefaultStringConverterManager;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Creates attribute types for Java classes: lists for collections, references for
 * {@link Reference}, and simple types for the classes that have a category of their own. The
 * bean and model factories extend this mapping.
 */
public class CoreAttributeTypeBuilderFactory {

  static final Map<AttributeType.Type, Class<?>> TYPE_CLASSES =
      new EnumMap<AttributeType.Type, Class<?>>(AttributeType.Type.class);

  static {
    TYPE_CLASSES.put(AttributeType.Type.STRING, String.class);
    TYPE_CLASSES.put(AttributeType.Type.ENUM, Enum.class);
    TYPE_CLASSES.put(AttributeType.Type.BOOLEAN, Boolean.class);
    TYPE_CLASSES.put(AttributeType.Type.BYTE, Byte.class);
    TYPE_CLASSES.put(AttributeType.Type.CHAR, Character.class);
    TYPE_CLASSES.put(AttributeType.Type.SHORT, Short.class);
    TYPE_CLASSES.put(AttributeType.Type.INTEGER, Integer.class);
    TYPE_CLASSES.put(AttributeType.Type.LONG, Long.class);
    TYPE_CLASSES.put(AttributeType.Type.FLOAT, Float.class);
    TYPE_CLASSES.put(AttributeType.Type.DOUBLE, Double.class);
    TYPE_CLASSES.put(AttributeType.Type.BIG_DECIMAL, BigDecimal.class);
    TYPE_CLASSES.put(AttributeType.Type.BIG_INTEGER, BigInteger.class);
    TYPE_CLASSES.put(AttributeType.Type.DATE, Date.class);
    TYPE_CLASSES.put(AttributeType.Type.URI, URI.class);
    TYPE_CLASSES.put(AttributeType.Type.URL, URL.class);
    TYPE_CLASSES.put(AttributeType.Type.UUID, UUID.class);
    TYPE_CLASSES.put(AttributeType.Type.MAGNET_URI, MagnetUri.class);
    TYPE_CLASSES.put(AttributeType.Type.DATA, Data.class);
    TYPE_CLASSES.put(AttributeType.Type.BYTES, byte[].class);
    TYPE_CLASSES.put(AttributeType.Type.LIST, List.class);
    TYPE_CLASSES.put(AttributeType.Type.MAP, Map.class);
    TYPE_CLASSES.put(AttributeType.Type.REFERENCE, Reference.class);
    TYPE_CLASSES.put(AttributeType.Type.OBJECT, Object.class);
  }

  /**
   * @param clazz the attribute class
   * @param componentClass the element class of a collection (Object when null) or the referenced
   *          class of a reference (required)
   * @return a new type builder
   * @throws UnknownAttributeTypeException if the class has no attribute type
   */
  @SuppressWarnings("unchecked")
  public static <T> AttributeTypeBuilder<T> getAttributeTypeBuilder(Class<T> clazz, Class<?> componentClass) {
    if (Collection.class.isAssignableFrom(clazz)) {
      AbstractCoreAttributeType<?> list = new CoreListAttributeTypeBuilder(List.class,
          componentClass != null ? componentClass : Object.class);
      list.componentType = getAttributeTypeBuilder(list.getComponentClass(), null).build();
      return (AttributeTypeBuilder<T>) list;
    }
    if (Reference.class.isAssignableFrom(clazz)) {
      if (componentClass == null) {
        throw new IllegalArgumentException("Reference types must specify the ComponentClass");
      }
      AbstractCoreAttributeType<?> reference = new CoreReferenceAttributeTypeBuilder(Reference.class, componentClass);
      reference.componentType = getAttributeTypeBuilder(componentClass, null).build();
      return (AttributeTypeBuilder<T>) reference;
    }
    return new CoreSimpleAttributeTypeBuilder<T>(clazz);
  }

  /**
   * Creates a new, empty type of a category, built on the category's Java class (a list or
   * reference of Object).
   *
   * @throws UnknownAttributeTypeException for the node and bean categories
   */
  public static AttributeTypeBuilder<?> getBuilderForType(AttributeType.Type type) {
    Class<?> clazz = TYPE_CLASSES.get(type);
    if (clazz == null) {
      throw new UnknownAttributeTypeException("No core attribute type for " + type);
    }
    return getAttributeTypeBuilder(clazz, Object.class);
  }

  /**
   * A type whose values convert from text by their category.
   */
  static class CoreSimpleAttributeTypeBuilder<T> extends AbstractCoreAttributeType<T> {

    private AttributeValueConverter<?> converter;

    CoreSimpleAttributeTypeBuilder(Class<T> actualClass) {
      super(actualClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    public AttributeValueConverter<T> getValueConverter() {
      if (converter == null) {
        converter = createConverter();
      }
      return (AttributeValueConverter<T>) converter;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private AttributeValueConverter<?> createConverter() {
      switch (getActualType()) {
        case OBJECT:
          return DefaultStringConverterManager.converterOf(String.class);
        case ENUM:
          final Class enumClass = getActualClass();
          return new AttributeValueConverter<Enum>() {
            @Override
            public Enum valueOf(CharSequence value) {
              return Enum.valueOf(enumClass, value.toString());
            }
          };
        case DATA:
          return new AttributeValueConverter<Data>() {
            @Override
            public Data valueOf(CharSequence value) {
              return new StringData(value.toString());
            }
          };
        case BYTES:
          return new AttributeValueConverter<byte[]>() {
            @Override
            public byte[] valueOf(CharSequence value) {
              return Base64.getDecoder().decode(value.toString());
            }
          };
        default:
          AttributeValueConverter<?> byClass =
              DefaultStringConverterManager.converterOf(TYPE_CLASSES.get(getActualType()));
          return byClass != null ? byClass : new UnsupportedConverter(getActualType());
      }
    }
  }

  /**
   * A list of values of the component class.
   */
  public static class CoreListAttributeTypeBuilder extends AbstractCoreAttributeType<List<?>> {

    protected CoreListAttributeTypeBuilder(Class<?> actualClass, Class<?> componentClass) {
      super(actualClass, componentClass);
    }

    @Override
    public AttributeValueConverter<List<?>> getValueConverter() {
      return new UnsupportedConverter<List<?>>(getActualType());
    }
  }

  /**
   * A reference to a value of the component class.
   */
  public static class CoreReferenceAttributeTypeBuilder extends AbstractCoreAttributeType<Reference<?>> {

    protected CoreReferenceAttributeTypeBuilder(Class<?> actualClass, Class<?> componentClass) {
      super(actualClass, componentClass);
    }

    @Override
    public AttributeValueConverter<Reference<?>> getValueConverter() {
      return new UnsupportedConverter<Reference<?>>(getActualType());
    }
  }

  /**
   * The converter of a category that has no text form.
   */
  static class UnsupportedConverter<T> implements AttributeValueConverter<T> {

    private final AttributeType.Type type;

    UnsupportedConverter(AttributeType.Type type) {
      this.type = type;
    }

    @Override
    public T valueOf(CharSequence value) {
      throw new UnsupportedOperationException("A " + type + " value cannot be set from a string");
    }
  }
}
