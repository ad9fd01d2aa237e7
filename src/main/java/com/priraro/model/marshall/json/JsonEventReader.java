/*
 * Declares the pull-style reader that the JSON marshallers drive. They consume structural tokens
 * in order and inspect the current token with getTokenType, comparing it against the constants
 * declared here, for example in loops that run until TOKEN_TYPE_END_ARRAY. Field names and values
 * are read with getAttributeName and getAttributeContent, while nodes, entities and attribute
 * lists have their own parse methods.
 */
package com.priraro.model.marshall.json;

import com.priraro.attributes.api.AttributeContainerWriteable;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.DataReadHandler;
import com.priraro.model.api.ResourceNodeWriteable;
import com.priraro.model.beans.marshall.JsonReaderAdapter;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.spi.marshallers.NameFilter;

import java.util.List;

/**
 * Stream adapter for JSON reading of Entities.
 */
public interface JsonEventReader extends JsonReaderAdapter {

  /**
   * The seven token codes are distinct values from 0 to 6. Callers compare getTokenType results
   * against them, so changing a value changes every such loop.
   */
  final int TOKEN_TYPE_FIELD_VALUE = 0;

  final int TOKEN_TYPE_START_OBJECT = 1;

  final int TOKEN_TYPE_END_OBJECT = 2;

  final int TOKEN_TYPE_START_ARRAY = 3;

  final int TOKEN_TYPE_END_ARRAY = 4;

  final int TOKEN_TYPE_FIELD_NAME = 5;

  final int TOKEN_TYPE_NULL = 6;

  @Override
  void consumeStart() throws MarshallingException;

  @Override
  void consumeEnd() throws MarshallingException;

  @Override
  void consumeNull() throws MarshallingException;

  @Override
  void consumeStartArray() throws MarshallingException;

  List<?> parseAttributeList(AttributeType<?> attr) throws MarshallingException;

  /**
   * ListJsonMarshaller calls this with a null node and the array's field name, right after
   * consumeStartArray.
   */
  List<?> parseAttributeList(AttributeContainerWriteable node, String attributeEventName, AttributeType<?> attr) throws MarshallingException;

  @Override
  void consumeEndArray() throws MarshallingException;

  @Override
  void finishDocument() throws MarshallingException;

  /**
   * Parses the node at the current position of the stream.
   */
  ResourceNodeWriteable parseNode() throws MarshallingException;

  /**
   * Parses the entity of the given type at the current position of the stream.
   */
  ResourceNodeWriteable parseEntity(Class<?> type) throws MarshallingException;

  @Override
  String getAttributeContent() throws MarshallingException;

  @Override
  String getAttributeContent(Class<?> type) throws MarshallingException;

  @Override
  String getAttributeName() throws MarshallingException;

  @Override
  int getTokenType() throws MarshallingException;

  @Override
  boolean isDocumentFinished() throws MarshallingException;

  void setDataHandler(DataReadHandler dataHandler);

  void setNameFilter(NameFilter nameFilter);
}
