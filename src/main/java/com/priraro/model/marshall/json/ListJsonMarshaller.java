/*
 * Marshals List, Set and Collection values as a JSON object with a single array field, named after
 * the marshalled name of the element attribute type. Writing infers that type from the first
 * element, or uses STRING for an empty collection. Reading takes the type from the field name
 * unless the context map supplies a component class. Data handlers from the context map are
 * attached to the event reader or writer before any token is processed, and read returns a
 * LinkedHashSet when a Set type is requested.
 */
package com.priraro.model.marshall.json;

import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.Data;
import com.priraro.attributes.api.DataReadHandler;
import com.priraro.attributes.api.DataWriteHandler;
import com.priraro.common.api.SupportedTargets;
import com.priraro.core.NanoServices;
import com.priraro.inject.NamedAlias;
import com.priraro.model.api.common.AttributeTypeBuilderFactory;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.spi.marshallers.ExtendedMarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Singleton;

@Singleton
@NamedAlias({"json", "application/json", "related", "multipart/related"})
@SupportedTargets({List.class, Set.class, Collection.class})
public class ListJsonMarshaller<T extends Collection> extends AbstractJsonMarshaller<T> implements ExtendedMarshaller<T> {

  protected static final Set<String> MEDIA_TYPES = new HashSet<>(Arrays.asList(new String[]{"json", "application/json", "related", "multipart/related"}));

  public ListJsonMarshaller() {
  }

  public ListJsonMarshaller(JsonEventProvider eventProvider) {
    super(eventProvider);
  }

  @Override
  public Set<String> getSupportedMediaTypes() {
    return MEDIA_TYPES;
  }

  static NanoServices getServices() {
    return NanoServices.getGlobalInstance();
  }

  @Override
  public void write(T toWrite, OutputStream entityStream, String mediaType,
                    Map<String, Object> context) {
    assert null != eventProvider : "a json marshaller implementation is required";
    JsonEventWriter eew = eventProvider.getWriter(entityStream);
    // The context map keys the handler by its interface's class name. A null map or a missing key
    // leaves the writer with a null handler.
    final DataWriteHandler writeHandler = context != null ? (DataWriteHandler) context.get(DataWriteHandler.class.getName()) : null;
    eew.setDataHandler(writeHandler);

    AttributeType<?> listAttrType;
    // Only the first element decides the type, so every element is written under that name, and
    // for a Set the iteration order determines which element that is. For example, [3, 5] builds
    // the type from Integer.class, while an empty list falls back to STRING.
    if (!toWrite.isEmpty()) {
      final Object firstEntry = getAnEntry(toWrite);
      listAttrType = AttributeTypeBuilderFactory.getAttributeTypeBuilder(firstEntry.getClass(), null).build();
    } else {
      listAttrType = AttributeTypeBuilderFactory.getBuilderForType(AttributeType.Type.STRING).build();
    }

    try {
      eew.startDocument();
      eew.writeArray(listAttrType.getActualType().getMarshalledName(), toWrite);
      eew.endObject();
      eew.finishDocument();
    } catch (Exception e) {
      // Any failure, including MarshallingException, surfaces as an AssertionError rather than a
      // checked exception.
      throw new AssertionError(e);
    }
  }

  private Object getAnEntry(T toWrite) {
    return toWrite.iterator().next();
  }

  @Override
  public void write(T toWrite, OutputStream entityStream, String mediaType) {
    this.write(toWrite, entityStream, mediaType, null);
  }

  @Override
  public T read(Class<?> toRead, InputStream entityStream,
                String mediaType, Map<String, Object> context) throws IOException {

    assert null != eventProvider : "a json marshaller implementation is required";
    JsonEventReader jr = eventProvider.getReader(entityStream);
    
    final DataReadHandler dataReadHandler = context != null ? (DataReadHandler) context.get(DataReadHandler.class.getName()) : null;
    jr.setDataHandler(dataReadHandler);
    
    // A component class stored under the Collection class name takes precedence over the type
    // named in the JSON field.
    final Class<?> componentClass = context != null ? (Class<?>) context.get(Collection.class.getName()) : null;
    
    jr.setDataHandler(dataReadHandler);
    T result = null;
    try {
      jr.consumeStart();
      // The first token inside the root object must be the field name carrying the element type,
      // and anything else is rejected.
      if (jr.getTokenType() != JsonEventReader.TOKEN_TYPE_FIELD_NAME)
        throw new MarshallingException("List must have the field name that is the type of the attribute");

      final String arrayTypeValue = jr.getAttributeName();
      final AttributeType<?> listAttrType;
      if (componentClass == null) {
        final AttributeType.Type type = AttributeType.Type.getTypeForName(arrayTypeValue);
        listAttrType = AttributeTypeBuilderFactory.getBuilderForType(type).build();
      } else {
        listAttrType = AttributeTypeBuilderFactory.getAttributeTypeBuilder(componentClass, null).build();
      }
      jr.consumeStartArray();

      // Data element types are rejected after the array has already been entered, so the stream is
      // left partly consumed.
      if (Data.class.isAssignableFrom(listAttrType.getActualClass())) {
        throw new UnsupportedOperationException("Direct list of Data are not yet supported");
      }

      // The list returned by the reader is copied into a set when the caller asked for a Set,
      // otherwise it is cast unchecked to T.
      List<?> parsed = jr.parseAttributeList(null, arrayTypeValue, listAttrType);
      result = (T) (toRead != null && Set.class.isAssignableFrom(toRead) ? new LinkedHashSet<>(parsed) : parsed);
      jr.consumeEndArray();

      // this will consume the root object
      jr.consumeEnd();

      jr.finishDocument();
    } catch (MarshallingException e) {
      // Only MarshallingException becomes an IOException, and the UnsupportedOperationException
      // above propagates unchanged.
      throw new IOException(e);
    }

    return result;
  }

  @Override
  public T read(Class<?> toRead, InputStream entityStream,
                String mediaType) throws IOException {
    return this.read(toRead, entityStream, mediaType, null);
  }
}
