/*
 * Declares the push-style writer that the JSON marshallers emit through. Callers open and close
 * objects and arrays in matching pairs between startDocument and finishDocument, following the
 * sequence startDocument, fields, endObject, finishDocument. Higher-level methods write whole
 * arrays, attribute sets, entities and relationships.
 */
package com.priraro.model.marshall.json;

import com.priraro.attributes.api.AttributeContainer;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.DataWriteHandler;
import com.priraro.model.api.Resource;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.api.relations.Relationships;
import com.priraro.model.beans.marshall.JsonWriterAdapter;
import com.priraro.model.beans.marshall.MarshallingException;

import java.util.Collection;

/**
 * Stream adapter for JSON writing of Entities.
 */
public interface JsonEventWriter extends JsonWriterAdapter {
  @Override
  void startDocument() throws MarshallingException;

  @Override
  void startObject() throws MarshallingException;

  @Override
  void startNamedObject(String name) throws MarshallingException;

  @Override
  void endObject() throws MarshallingException;

  @Override
  void startArray(String name) throws MarshallingException;

  @Override
  void endArray() throws MarshallingException;

  @Override
  void finishDocument() throws MarshallingException;

  @Override
  void writeField(String name, Object value) throws MarshallingException;

  /**
   * ListJsonMarshaller writes an entire collection through this, naming the array after the
   * element's marshalled type name.
   */
  void writeArray(String name, Collection<?> collection) throws MarshallingException;

  /**
   * Writes the attributes of the container as described by the given schema.
   */
  void writeAttributes(AttributeContainer container, AttributeSchema attributeTypeResolver) throws MarshallingException;
  void writeEntity(Resource entity) throws MarshallingException;
  void writeRelationships(Relationships relationNode, RelationshipSchema relationshipTypeResolver) throws MarshallingException;

  @Override
  void writeNullValue() throws MarshallingException;

  /**
   * Callers pass the handler they find in their context map, which can be null.
   */
  void setDataHandler(DataWriteHandler dataHandler);
}
