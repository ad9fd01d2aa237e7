package com.priraro.common;

/**
 * A reference whose value can be replaced.
 */
public class SimpleReferenceWriteable<T> extends SimpleReference<T> {

  public SimpleReferenceWriteable() {
  }

  public SimpleReferenceWriteable(T value) {
    super(value);
  }

  public void set(T value) {
    this.value = value;
  }
}
