/*
 * Writes an iterable resource as one JSON object holding its element type name, its size and every
 * element, and reads that shape back into an in-memory IterableCollection. Both directions choose
 * a per-element helper from RestGenericCollectionJsonMarshaller, keyed by the element type, when
 * they reach the first element. Both rely on an injected eventProvider, which is checked only by
 * assertions. Writing streams each element as it iterates, while reading gathers every element
 * into one list before returning.
 */
package com.priraro.model.marshall.json;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.IterableResource;
import com.priraro.common.api.SupportedTargets;
import com.priraro.inject.NamedAlias;
import com.priraro.inject.ServiceRank;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.impl.RestGenericCollection;
import com.priraro.spi.impl.IterableCollection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

/**
 * The {@link IterableResourceJsonMarshaller} is a JSON implementation of
 * the {@link IterableResource} wherein all the iterable content is
 * marshalled at once.
 * @param <T> the {@link IterableResource} type handled by this marshaller.
 */
@Singleton
@SupportedTargets(IterableResource.class)
@NamedAlias({"json", "application/json"})
@ServiceRank(3)
public class IterableResourceJsonMarshaller<T extends IterableResource>
  extends AbstractJsonMarshaller<T> {

  @Override
  public void write(T ir, OutputStream stream, String context) {
    assert null != eventProvider : "a json marshaller implementation is required";
    JsonEventWriter w = eventProvider.getWriter(stream);
    RestGenericCollectionJsonMarshaller.Helper helper = null;
    try {
      w.startDocument();
      // A null element type is written as a null "type" field rather than being left out.
      w.writeField("type", null == ir.getType() ? null : ir.getType().getName());
      w.writeField("totalSize", ir.getSize());
      w.startArray("allItems");
      for (Object element : ir) {
        // The helper is looked up only when the first element arrives, so an empty resource writes
        // an empty allItems array without any helper lookup.
        if (null == helper)
          helper = RestGenericCollectionJsonMarshaller.getHelper(RestGenericCollection.Type.typeOf(ir.getType()), true);
        w.startObject();
        helper.writeElement(w, element);
        w.endObject();
      }
      w.endArray();
      w.endObject();
      w.finishDocument();
    } catch (MarshallingException e) {
      throw new PlatformRuntimeException(e);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public T read(final Class<?> type, InputStream stream, final String mediaType) throws IOException {
    assert null != eventProvider : "a json marshaller implementation is required";
    JsonEventReader parser = eventProvider.getReader(stream);
    int totalSize = 0;
    List<Object> page = new ArrayList<Object>();
    Class<?> collectionType = null;
    RestGenericCollectionJsonMarshaller.Helper<?> helper = null;
    try {
      parser.consumeStart();
      while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
        String fieldName = parser.getAttributeName();
        if (fieldName == null)
          continue;
        if (fieldName.equals("type")) {
          String sType = parser.getAttributeContent();
          collectionType = classForName(sType);
        } else if (fieldName.equals("totalSize")) {
          // Non-numeric content makes Integer.valueOf throw NumberFormatException, which escapes
          // without being wrapped the way MarshallingException is.
          totalSize = Integer.valueOf(parser.getAttributeContent());
        } else if (fieldName.equals("allItems")) {
          // A repeated allItems field replaces the earlier items, so only the last array ends up
          // in the result.
          page.clear();
          parser.consumeStartArray();
          while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
            // The helper is chosen from collectionType at the first element, so the "type" field
            // only takes effect if it comes before allItems in the stream.
            if (null == helper)
              helper = RestGenericCollectionJsonMarshaller.getHelper(RestGenericCollection.Type.typeOf(collectionType), true);
            page.add(helper.readElement(parser));
          }
          parser.consumeEndArray();
        }
      }
    } catch (MarshallingException me) {
      throw new IOException(me);
    }
    // all items are held in memory
    return (T) (new IterableCollection<Object>(page, collectionType));
  }

  // Loads the class without running its static initialisers, using this class's own loader. A null
  // name gives null, and an unknown name becomes a PlatformRuntimeException.
  protected Class<?> classForName(String sType) {
    try {
      return null == sType ? null : Class.forName(sType, false, IterableResourceJsonMarshaller.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new PlatformRuntimeException(e);
    }
  }

}
