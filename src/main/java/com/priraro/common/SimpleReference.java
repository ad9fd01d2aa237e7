/*
 * Reference holding one value; the field is protected so that a subclass, such as the writeable
 * one, can replace it.
 */
package com.priraro.common;

import com.priraro.common.api.Reference;

/**
 * A reference that holds its value.
 */
public class SimpleReference<T> implements Reference<T> {
  protected T value;

  public SimpleReference() {
  }

  public SimpleReference(T value) {
    this.value = value;
  }

  @Override
  public T get() {
    return value;
  }

  @Override
  public Class<?> getType() {
    T v = get();
    // Runtime class of the value, so a null value gives a null type.
    return (null == v) ? null : v.getClass();
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
