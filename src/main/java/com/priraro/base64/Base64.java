package com.priraro.base64;

import com.priraro.inject.Contract;

/**
 * Base64 encoding and decoding; the String forms are UTF-8 text.
 */
@Contract
public interface Base64 {

  String encodeToString(byte[] bytes);

  String encodeToString(String text);

  /**
   * @throws IllegalArgumentException when the text is not Base64
   */
  byte[] decode(String base64);

  /**
   * @throws IllegalArgumentException when the text is not Base64
   */
  String decodeToString(String base64);
}
