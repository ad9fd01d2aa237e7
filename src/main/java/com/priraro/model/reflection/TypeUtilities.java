package com.priraro.model.reflection;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers over Java classes and reflection types.
 */
public class TypeUtilities {

  private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<Class<?>, Class<?>>();
  private static final Map<Class<?>, Object> ZEROS = new HashMap<Class<?>, Object>();

  static {
    zero(Boolean.TYPE, Boolean.class, Boolean.FALSE);
    zero(Byte.TYPE, Byte.class, (byte) 0);
    zero(Character.TYPE, Character.class, '\0');
    zero(Short.TYPE, Short.class, (short) 0);
    zero(Integer.TYPE, Integer.class, 0);
    zero(Long.TYPE, Long.class, 0L);
    zero(Float.TYPE, Float.class, 0f);
    zero(Double.TYPE, Double.class, 0d);
  }

  private static void zero(Class<?> primitive, Class<?> wrapper, Object value) {
    WRAPPERS.put(primitive, wrapper);
    ZEROS.put(primitive, value);
    ZEROS.put(wrapper, value);
  }

  /**
   * The default value of a type: <code>0/0.0</code> (or false, '\0') for a primitive type, null
   * otherwise.
   *
   * @param type        the type
   * @param declaration true for the value to declare a variable of the type with, which gives the
   *                    zero value for the primitive wrappers too
   * @return <code>null</code> or <code>0/0.0</code>
   */
  @SuppressWarnings("unchecked")
  public static <T> T getDefaultValue(Class<T> type, boolean declaration) {
    if (type.isPrimitive() || declaration) {
      return (T) ZEROS.get(type);
    }
    return null;
  }

  /**
   * Like {@link Class#isAssignableFrom(Class)}, but a primitive type and its wrapper accept each
   * other.
   */
  public static boolean isAssignableFrom(Class<?> to, Class<?> from) {
    if (to.isAssignableFrom(from)) {
      return true;
    }
    if (to.isPrimitive()) {
      return WRAPPERS.get(to) == from;
    }
    return from.isPrimitive() && to.isAssignableFrom(WRAPPERS.get(from));
  }

  /**
   * The class a reflection type erases to: a type variable or wildcard gives the class of its
   * first upper bound.
   */
  public static Class<?> getRawType(java.lang.reflect.Type type) {
    if (type instanceof Class<?>) {
      return (Class<?>) type;
    }
    if (type instanceof ParameterizedType) {
      return getRawType(((ParameterizedType) type).getRawType());
    }
    if (type instanceof TypeVariable<?>) {
      return getRawType(((TypeVariable<?>) type).getBounds()[0]);
    }
    if (type instanceof WildcardType) {
      return getRawType(((WildcardType) type).getUpperBounds()[0]);
    }
    if (type instanceof GenericArrayType) {
      Class<?> component = getRawType(((GenericArrayType) type).getGenericComponentType());
      return Array.newInstance(component, 0).getClass();
    }
    throw new IllegalArgumentException("Unknown kind of type: " + type);
  }

  /**
   * Null-safe equality; arrays are equal when their elements are.
   */
  public static boolean equals(Object a, Object b) {
    if (a == b) {
      return true;
    }
    if (null == a || null == b) {
      return false;
    }
    if (a.getClass().isArray() && b.getClass().isArray()) {
      return Arrays.deepEquals(new Object[] { a }, new Object[] { b });
    }
    return a.equals(b);
  }

  /**
   * The bean name of a class, as a bean type tag: its simple name in lower case.
   */
  public static String getBeanName(Class<?> type) {
    return type.getSimpleName().toLowerCase(Locale.ENGLISH);
  }

  /**
   * The name of the setter of a bean property, such as <code>setFirstName</code> for
   * <code>firstName</code>.
   */
  public static String getBeanSetterName(String propertyName) {
    return "set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
  }
}
