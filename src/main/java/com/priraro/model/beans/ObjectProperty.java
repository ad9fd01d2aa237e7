package com.priraro.model.beans;

import com.priraro.model.reflection.Type;

import java.lang.reflect.Method;

/**
 * One property of a bean, as described by its {@link ObjectFactory}.
 */
public interface ObjectProperty {
  String getName();

  String getDescription();

  Type<?> getType();

  /**
   * @return true if the value is held through a {@link ValueReference}
   */
  boolean supportsReferences();

  /**
   * @return the getter of the bean interface, or null if none is bound
   */
  Method getGetMethodBinding();

  /**
   * @return the setter of the bean interface, or null if the bean has none
   */
  Method getSetMethodBinding();

  Object get(Object instance);

  void set(Object instance, Object value);

  ValueReference<?> getReference(Object instance);

  void setReference(Object instance, ValueReference<?> value);
}
