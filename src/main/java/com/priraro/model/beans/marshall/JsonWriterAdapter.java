package com.priraro.model.beans.marshall;

import com.priraro.attributes.api.Data;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Push-style JSON output. startDocument opens the root object; callers close it with endObject
 * and then call finishDocument.
 */
public interface JsonWriterAdapter {

  void startDocument() throws MarshallingException;

  void finishDocument() throws MarshallingException;

  void startObject() throws MarshallingException;

  void startNamedObject(String name) throws MarshallingException;

  void endObject() throws MarshallingException;

  void startArray() throws MarshallingException;

  void startArray(String name) throws MarshallingException;

  void endArray() throws MarshallingException;

  void writeFieldName(String name) throws MarshallingException;

  void writeField(String name, Object value) throws MarshallingException;

  /**
   * Writes a scalar (or a collection of scalars) in its JSON form.
   */
  void writeFieldValue(Object value) throws MarshallingException;

  void writeNullValue() throws MarshallingException;

  void writeValue(boolean value) throws MarshallingException;

  void writeValue(double value) throws MarshallingException;

  void writeValue(long value) throws MarshallingException;

  void writeValue(int value) throws MarshallingException;

  void writeValue(float value) throws MarshallingException;

  void writeValue(BigDecimal value) throws MarshallingException;

  void writeValue(BigInteger value) throws MarshallingException;

  void writeValue(String value) throws MarshallingException;

  void writeValue(byte[] value) throws MarshallingException;

  /**
   * Writes the Data inline as {"size":..,"mediaType":..,"content":"base64"}.
   */
  void writeValue(Data value) throws MarshallingException;
}
