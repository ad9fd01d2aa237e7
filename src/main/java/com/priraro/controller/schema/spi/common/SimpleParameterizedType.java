package com.priraro.controller.schema.spi.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Simple parameterized type to allow for creating and modifying parameterized types.
 * This is an implementation of {@link java.lang.reflect.ParameterizedType}.
 */
public class SimpleParameterizedType implements ParameterizedType {
  private final Class<?> rawType;
  /**
   * Stored by reference and returned as is by getActualTypeArguments, so changes to the caller's
   * array show through.
   */
  private final Type[] types;
  private final Type ownerType;

  /**
   * Name Type class to hold the names for use with other systems.
   */
  public static class NameType implements Type {
    private final String name;

    /**
     * Create the name holder for the name type.
     *
     * @param name Name to hold.
     */
    public NameType(String name) {
      this.name = name;
    }

    /**
     * Get the name.
     * @return name to hold
     */
    public String getName() {
      return name;
    }
  }
  /**
   * Create a new parameterized type without an owner type.
   *
   * @param rawType Raw type to hold.
   * @param types Types to hold
   */
  public SimpleParameterizedType(Class<?> rawType, Type[] types) {
    this.rawType = rawType;
    // A null owner type marks a top-level raw type under the ParameterizedType contract.
    this.ownerType = null;
    this.types = types;
  }

  /**
   * Create a single type parameterized type.
   * @param rawType raw type to hold.
   * @param type single type to hold.
   */
  public SimpleParameterizedType(Class<?> rawType, Type type) {
     // Wraps the single argument, e.g. (List.class, X) yields one type argument, X.
     this(rawType, new Type[]{type});
  }

  /**
   * Create a new parameterized type.
   *
   * @param rawType Raw type to hold.
   * @param ownerType Owner type to hold
   * @param types Types to hold
   */
  public SimpleParameterizedType(Class<?> rawType, Type ownerType, Type[] types) {
    this.rawType = rawType;
    this.ownerType = ownerType;
    this.types = types;
  }

  /**
   * Create a parameterized raw type.
   *
   * @param rawType raw type to hold.
   * @param typeNames type names to hold.
   */
  public SimpleParameterizedType(Class<?> rawType, String[] typeNames) {
    // Each name becomes a NameType, e.g. (Map.class, {"a", "b"}) yields two NameType arguments; a
    // null array throws NullPointerException.
    this.rawType = rawType;
    types = new Type[typeNames.length];
    for (int i = 0; i < typeNames.length; i++) {
      types[i] = new NameType(typeNames[i]);
    }
    this.ownerType = null;
  }

  /**
   * Create a parameterized type.
   *
   * @param rawType raw type to hold.
   * @param typeArg specified type to hold.
   */
  public SimpleParameterizedType(Class<?> rawType, String typeArg) {
    this(rawType, new String[]{typeArg});
  }

  @Override
  public Type[] getActualTypeArguments() {
    if (null != types) {
      return types;
    }
    return null;
  }

  @Override
  public Type getRawType() {
    return this.rawType;
  }

  @Override
  public Type getOwnerType() {
    return this.ownerType;
  }

  /**
   * Get the raw class name here.
   * @return the raw class name of the raw type.
   */
  public String getRawClassName() {
    // Throws NullPointerException when constructed with a null raw type.
    return rawType.getName();
  }

}
