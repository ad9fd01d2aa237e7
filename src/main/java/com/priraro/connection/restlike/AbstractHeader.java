package com.priraro.connection.restlike;

/**
 * An HTTP header: a name and a value that do not change.
 */
public abstract class AbstractHeader {
  private final String name;
  private final String value;

  public AbstractHeader(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
