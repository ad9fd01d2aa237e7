package com.priraro.attributes.api;

import com.priraro.attributes.common.UnknownAttributeTypeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one attribute of a schema: its name, its Java class and category, the component of a
 * list or reference, its flags and its value converter. Types sort by name.
 *
 * @param <T> the Java class of the attribute's values
 */
public interface AttributeType<T> extends Comparable<AttributeType<?>> {

  /**
   * The category of an attribute's values. The marshalled name is the name used in JSON and in
   * the generated code's metadata.
   */
  enum Type {
    STRING("String"),
    ENUM("Enum"),
    BOOLEAN("Boolean"),
    BYTE("Byte"),
    CHAR("Character"),
    SHORT("Short"),
    INTEGER("Integer"),
    LONG("Long"),
    FLOAT("Float"),
    DOUBLE("Double"),
    BIG_DECIMAL("BigDecimal"),
    BIG_INTEGER("BigInteger"),
    DATE("Date"),
    URI("URI"),
    URL("URL"),
    UUID("UUID"),
    MAGNET_URI("magnet-uri"),
    DATA("Data"),
    BYTES("Bytes"),
    LIST("List"),
    MAP("Map"),
    REFERENCE("Reference"),
    MAGNET_NODE("magnet-node"),
    MAGNET_BEAN("magnet-bean"),
    OBJECT("Object");

    private static final Map<String, Type> BY_NAME = new HashMap<String, Type>();

    static {
      for (Type type : values()) {
        BY_NAME.put(type.marshalledName, type);
      }
    }

    private final String marshalledName;

    Type(String marshalledName) {
      this.marshalledName = marshalledName;
    }

    public String getMarshalledName() {
      return marshalledName;
    }

    /**
     * @param name a marshalled name
     * @return the type with that marshalled name
     * @throws UnknownAttributeTypeException if no type has that name
     */
    public static Type getTypeForName(String name) {
      Type type = BY_NAME.get(name);
      if (type == null) {
        throw new UnknownAttributeTypeException("Unknown attribute type name: " + name);
      }
      return type;
    }
  }

  String getName();

  Type getActualType();

  Class<?> getActualClass();

  String getClassName();

  /**
   * @return the element class of a list or the referenced class of a reference, else null
   */
  Class<?> getComponentClass();

  /**
   * @return the category of the component class, or null without one
   */
  Type getComponentType();

  String getComponentName();

  /**
   * @return the key used when marshalled, when it differs from the name
   */
  String getSerializedName();

  String getDescription();

  /**
   * @return the search ranking factor, 5 unless set
   */
  int getRanking();

  boolean isRequired();

  /**
   * @return true when the attribute is returned in query results
   */
  boolean isVisible();

  boolean isSearchable();

  boolean isIndexed();

  boolean isMultiValued();

  boolean isSecuritySensitive();

  /**
   * @return the default value as parsed by the value converter, or null
   */
  T getDefaultValue();

  String getDefaultValueAsString();

  AttributeConstraints getConstraints();

  AttributeValueConverter<T> getValueConverter();

  AttributeValueConverter<?> getComponentValueConverter();

  /**
   * @param toCopy a value of this type
   * @return a copy to store in another container
   */
  T copy(Object toCopy);
}
