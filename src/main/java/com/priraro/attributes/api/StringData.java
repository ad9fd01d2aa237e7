package com.priraro.attributes.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Plain text data; also stands for a data reference read as text. toString() gives the text.
 */
public class StringData implements Data {

  private final String value;

  public StringData(String value) {
    this.value = value;
  }

  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public String getMimeType() {
    return "text/plain";
  }

  @Override
  public String toString() {
    return value;
  }
}
