/*
 * Wraps the JDK basic Base64 encoder and decoder; the String overloads go through UTF-8 bytes and
 * delegate to the byte-array methods.
 */
package com.priraro.base64;

import java.nio.charset.StandardCharsets;

import javax.inject.Singleton;

/**
 * The standard Base64 alphabet with padding (RFC 4648).
 */
@Singleton
public class DefaultBase64 implements Base64 {

  @Override
  public String encodeToString(byte[] bytes) {
    return java.util.Base64.getEncoder().encodeToString(bytes);
  }

  @Override
  public String encodeToString(String text) {
    return encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public byte[] decode(String base64) {
    // The basic decoder throws IllegalArgumentException for any character outside the alphabet,
    // line breaks included.
    return java.util.Base64.getDecoder().decode(base64);
  }

  @Override
  public String decodeToString(String base64) {
    return new String(decode(base64), StandardCharsets.UTF_8);
  }
}
