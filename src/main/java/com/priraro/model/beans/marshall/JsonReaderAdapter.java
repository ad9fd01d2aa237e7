package com.priraro.model.beans.marshall;

import com.priraro.attributes.api.Data;
import com.priraro.base64.Base64;

/**
 * Pull-style access to a JSON document. getTokenType peeks at the next token without consuming
 * it: 0 a scalar value, 1 '{', 2 '}', 3 '[', 4 ']', 5 a field name, 6 null.
 */
public interface JsonReaderAdapter {

  int getTokenType() throws MarshallingException;

  void consumeStart() throws MarshallingException;

  void consumeEnd() throws MarshallingException;

  void consumeNull() throws MarshallingException;

  void consumeStartArray() throws MarshallingException;

  void consumeEndArray() throws MarshallingException;

  /**
   * Consumes the next field name, skipping the value of the previous field if it was not read.
   * Returns null at the end of the current object.
   */
  String getAttributeName() throws MarshallingException;

  /**
   * Consumes one scalar value and returns it as text (null for a JSON null).
   */
  String getAttributeContent() throws MarshallingException;

  String getAttributeContent(Class<?> type) throws MarshallingException;

  /**
   * True at the end of the current object (or of the input).
   */
  boolean isDocumentFinished() throws MarshallingException;

  void finishDocument() throws MarshallingException;

  Data parseInlineData(Base64 base64) throws MarshallingException;
}
