package com.priraro.security.api.encrypt;

import com.priraro.inject.Contract;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts and decrypts text, bytes and streams. The "with prefix" forms mark the encrypted text,
 * so it can be told apart from plain text.
 */
@Contract
public interface Encryptor {
  String getName();

  /**
   * @return the encrypted bytes as base64 text.
   */
  String encode(byte[] txt);

  byte[] encodeToByteArray(byte[] txt);

  /**
   * @param cipherTxt base64 text made by {@link #encode(byte[])}.
   * @return the decrypted text.
   */
  String decode(CharSequence cipherTxt);

  byte[] decodeToByteArray(byte[] cipherTxt);

  /**
   * @return true when the text was made by {@link #encodeWithPrefix(String)}.
   */
  boolean isEncodeWithPrefix(String txt);

  /**
   * @return the prefix followed by the encrypted text.
   */
  String encodeWithPrefix(String txt);

  /**
   * @throws IOException when the text does not start with the prefix.
   */
  String decodeWithPrefix(String txt) throws IOException;

  OutputStream encodeStream(OutputStream os) throws IOException;

  InputStream decodeStream(InputStream is) throws IOException;

  OutputStream encodeWithPrefixStream(OutputStream os) throws IOException;

  InputStream decodeWithPrefixStream(InputStream is) throws IOException;
}
