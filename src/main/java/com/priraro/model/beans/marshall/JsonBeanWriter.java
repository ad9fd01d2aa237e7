package com.priraro.model.beans.marshall;

import com.priraro.attributes.api.Data;
import com.priraro.attributes.api.DataWriteHandler;
import com.priraro.common.api.Reference;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.beans.ValueReference;
import com.priraro.model.beans.spi.ObjectFactoryMapper;
import com.priraro.model.reflection.Type;
import com.priraro.model.reflection.TypeUtilities;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Dumps a bean into a {@link JsonWriterAdapter}.  The {@link JsonWriterAdapter} is used to
 * write the fields of the bean.  Use the appropriate {@link JsonWriterAdapter} implementation
 * for your JSON API.
 * <p/>
 * If a dataWriteHandler is supplied, it is used to handle the processing of data attributes,
 * otherwise, they are inlined into the JSON object.
 */
public class JsonBeanWriter {
  /**
   * May be null; getMagnetType then falls back to the bean name of the factory's type.
   */
  private final ObjectFactoryMapper factoryMapper;

  public JsonBeanWriter(ObjectFactoryMapper mapper) {
    this.factoryMapper = mapper;
  }

  /**
   * Writes with no data handler, so data attributes are inlined, and with the magnet-type tag.
   */
  public void write(JsonWriterAdapter adapter, Object output) throws IOException {
    write(adapter, output, null, true);
  }

  /**
   * Write the provided bean to the given output stream using the writer adaptor, data write handler, and using the
   * an optional type tag.
   *
   * @param adapter        The writer adaptor
   * @param output         The bean instance to write
   * @param dataHandler    The optional data handler
   * @param writeTypeTag   Should write type tag?
   * @throws IOException
   */
  @SuppressWarnings({"unchecked"})
  public void write(JsonWriterAdapter adapter,
                    Object output,
                    DataWriteHandler dataHandler,
                    boolean writeTypeTag) throws IOException {
    ObjectFactory<?> objectFactory = ObjectFactory.get(output);

    try {
      adapter.startObject();
      String magnetType = getMagnetType(objectFactory);
      // When written, the tag is the first field of the object, and nested beans get the same flag
      // through recursion.
      if (writeTypeTag) {
        adapter.writeField("magnet-type", magnetType);
      }

      for (ObjectProperty property : objectFactory.getProperties()) {

        Object valueToWrite;
        // An unset reference is treated like null, so the field is left out rather than written as
        // null.
        if (property.supportsReferences()) {
          ValueReference<?> valueReference = property.getReference(output);
          if (valueReference.isSet()) {
            valueToWrite = valueReference.get();
          } else {
            // don't write out anything if it shouldn't be set...
            valueToWrite = null;
          }
        } else {
          valueToWrite = property.get(output);
        }

        // skip all null values
        if (valueToWrite == null) {
          continue;
        }

        Type propertyType = property.getType();
        Type componentType = propertyType.getComponentType();

        // Properties with no component type, and byte arrays, are written as single values; every
        // other component-typed property takes the array branch below.
        if (componentType == null || byte.class == componentType.getUnderlyingType()) {

          // A Reference is unwrapped; only an empty one produces an explicit JSON null, unlike
          // plain nulls, which are skipped above.
          if (valueToWrite instanceof Reference) {
            valueToWrite = ((Reference<?>) valueToWrite).get();
          }

          if (valueToWrite == null) {
            adapter.writeFieldName(property.getName());
            adapter.writeNullValue();
          } else {
            ObjectFactory childFactory = ObjectFactory.tryGet(valueToWrite);
            if (childFactory != null) {
              // the object to write is itself a bean, so we recurse
              adapter.writeFieldName(property.getName());
              write(adapter, valueToWrite, dataHandler, writeTypeTag);
            } else if (valueToWrite instanceof Data) {
              adapter.writeFieldName(property.getName());
              writeData(adapter, dataHandler, (Data) valueToWrite);
            } else if (valueToWrite instanceof Collection) {
              Collection collectionToWrite = (Collection) valueToWrite;

              // Entries are checked one by one, so a collection may mix beans, data and plain
              // values.
              adapter.startArray(property.getName());

              for (Object entryToWrite : collectionToWrite) {

                boolean isBean = ObjectFactory.tryGet(entryToWrite) != null;

                if (isBean) {
                  write(adapter, entryToWrite, dataHandler, writeTypeTag);
                } else if (entryToWrite instanceof Data) {
                  writeData(adapter, dataHandler, (Data) entryToWrite);
                } else {
                  adapter.writeFieldValue(entryToWrite);
                }
              }

              adapter.endArray();
            } else {
              adapter.writeField(property.getName(), valueToWrite);
            }
          }
        } else {

          adapter.startArray(property.getName());
          Class underLyingCLass = propertyType.getUnderlyingType();
          if (underLyingCLass.isArray()) {
            // Unlike collections, bean handling is decided once from the declared component type,
            // and Data entries are not passed to the data handler.
            boolean isBean = ObjectFactory.tryGet(componentType.getUnderlyingType()) != null;
            int count = Array.getLength(valueToWrite);
            for (int i = 0; i < count; i++) {
              Object entry = Array.get(valueToWrite, i);
              if (entry == null) {
                adapter.writeNullValue();
              } else if (isBean) {
                write(adapter, entry, dataHandler, writeTypeTag);
              } else {
                adapter.writeFieldValue(entry);
              }
            }
            adapter.endArray();
          } else {
            // Any component-typed property whose class is not a Java array is rejected.
            throw new UnsupportedOperationException("unsupported collection type " + underLyingCLass + " for " +
                property.getName());
          }
        }
      }
      adapter.endObject();
    } catch (MarshallingException e) {
      // Callers only see IOException; the marshalling failure is kept as its cause.
      throw new IOException(e);
    }
  }

  private void writeData(JsonWriterAdapter adapter, DataWriteHandler dataHandler, Data valueToWrite)
      throws MarshallingException {
    if (dataHandler != null) {
      // delegate data handling to the write handler; when it declines, the value's text is
      // written, as the entity writer does
      String handled = dataHandler.handleDataAttribute(valueToWrite);
      adapter.writeValue(handled != null ? handled : valueToWrite.toString());
    } else {
      // the write handler is not provided, so we assume the data is to be transformed into the form
      // convenient for inlining into the JSON representation.
      adapter.writeValue(valueToWrite);
    }
  }

  /**
   * The mapper's type wins when there is one; otherwise the bean name from TypeUtilities is used.
   */
  private String getMagnetType(ObjectFactory<?> objectFactory) {
    String toReturn = null;
    if(factoryMapper != null) {
      toReturn = factoryMapper.getTypeForObjectFactory(objectFactory);
    }

    if(toReturn == null) {
      toReturn = TypeUtilities.getBeanName(objectFactory.getType().getUnderlyingType());
    }

    return toReturn;
  }
}
