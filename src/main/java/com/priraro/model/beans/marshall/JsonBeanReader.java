/*
 * Builds Java beans from a stream of JSON tokens supplied by a JsonReaderAdapter, using
 * ObjectFactory instances to create objects and set their properties. The main read method walks
 * one object's tokens, sets known properties directly and recurses into nested objects and arrays.
 * Values for names the current factory does not know are buffered as raw strings, maps and lists
 * by consumeEntireObject and consumeEntireArray. When a "magnet-type" property names another
 * factory through the ObjectFactoryMapper, a new object is created and applyProperties moves the
 * values already set onto it, while buildBeanFromMap, buildArrayValue and convertOneMapValue turn
 * buffered structures into typed values. Scalars go through convertValue, and Data strings are
 * reported to an optional DataReadHandler.
 */
package com.priraro.model.beans.marshall;

import com.priraro.attributes.api.ByteArrayData;
import com.priraro.attributes.api.Data;
import com.priraro.attributes.api.DataReadHandler;
import com.priraro.attributes.api.StringData;
import com.priraro.base64.Base64;
import com.priraro.common.SimpleReference;
import com.priraro.common.api.Reference;
import com.priraro.converters.api.StringConverter;
import com.priraro.converters.impl.DefaultStringConverterManager;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.beans.spi.ObjectFactoryMapper;
import com.priraro.model.reflection.Type;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read a Bean from a JsonReaderAdapter.
 *
 * Token types: 0 value, 1 start object, 2 end object, 3 start array,
 * 4 end array, 5 property name, 6 null.
 */
public class JsonBeanReader {

  /**
   * Used by the adapter when it parses inline Data, and by convertValue to decode byte[] values.
   */
  private final Base64 base64;
  /**
   * May be null; then a "magnet-type" property is read but never switches the factory, and
   * buildBeanFromMap uses only the declared class's factory.
   */
  private final ObjectFactoryMapper factoryMapper;
  
  public JsonBeanReader(Base64 base64, ObjectFactoryMapper mapper) {
    this.base64 = base64;
    this.factoryMapper = mapper;
  }
  
  /**
   * Delegates with no DataReadHandler, so no data references are reported.
   */
  public Object read(JsonReaderAdapter adapter, Class<?> outputClass) throws IOException {
    return read(adapter, outputClass, null);
  }
  
  public Object read(JsonReaderAdapter adapter, Class<?> outputClass, DataReadHandler dataHandler) throws IOException {
    // Data targets are not beans: the adapter parses them inline with the decoder, and a
    // MarshallingException is rethrown wrapped in an IOException, as elsewhere in this class.
    if (Data.class.isAssignableFrom(outputClass)) {
      try {
        return adapter.parseInlineData(base64);
      } catch (MarshallingException e) {
        throw new IOException(e);
      }
    } else { 
      // Any other class needs an ObjectFactory; a class without one fails with
      // IllegalArgumentException before any token is consumed.
      ObjectFactory<?> objectFactory = ObjectFactory.tryGet(outputClass);
      if (objectFactory == null) {
        throw new IllegalArgumentException("The class " + outputClass.getName() + " does not have an ObjectFactory");
      }
      return read(adapter, objectFactory, dataHandler);
    }
  }


  public Object read(JsonReaderAdapter adapter, ObjectFactory<?> objectFactory) throws IOException {
    return read(adapter, objectFactory, null);
  }
  /**
   * Requires the adapter to sit on a start-object token (1) and consumes through the matching end
   * token. temporaryHolder keeps raw values for names the current factory lacks, dataReferences
   * maps a scalar Data property's name to its string (a repeated name keeps the last one), and
   * arrayDataReferences keeps one pair for each Data string element of array properties.
   */
  public Object read(JsonReaderAdapter adapter, ObjectFactory<?> objectFactory, DataReadHandler dataHandler) throws IOException {
    Object resultObject = objectFactory.create();
    Map<String, Object> temporaryHolder = new HashMap<String, Object>();
    Map<String, String> dataReferences = new HashMap<String, String>();
    List<String[]> arrayDataReferences = new ArrayList<String[]>();
    try {
      int tokenType = adapter.getTokenType();
      if (tokenType!=1) {
        throw new IllegalStateException("Missing start object token '{'");
      } else {
        adapter.consumeStart();
        while ((tokenType = adapter.getTokenType())!=2) {
          if (tokenType==5) {
            String propertyName = adapter.getAttributeName();
            // Example: for {"a":"1","magnet-type":"X","b":"2"}, "a" is set on the first object or
            // buffered; at "magnet-type", if the mapper returns a different factory for "X", a new
            // object receives "a" and "b" is then set on it directly.
            if (propertyName.equals("magnet-type")) {
              String magnetTypeName = adapter.getAttributeContent();
              if (factoryMapper!=null) {
                ObjectFactory newFactory = factoryMapper.getFactoryForType(magnetTypeName);
                if (newFactory!=null && newFactory!=objectFactory) {
                  Object newResult = newFactory.create();
                  applyProperties(newResult, newFactory, resultObject, objectFactory, temporaryHolder, dataHandler);
                  objectFactory = newFactory;
                  resultObject = newResult;
                }
              }
              // The type name was already taken as this property's value by getAttributeContent,
              // so the value dispatch below is skipped.
              continue;
            }
            ObjectProperty objectProperty = null;
            if (objectFactory.hasProperty(propertyName)) {
              objectProperty = objectFactory.getProperty(propertyName);
            }
            // The token after the name tells which kind of value follows.
            tokenType = adapter.getTokenType();
            switch (tokenType) {
            case 6:
              adapter.consumeNull();
              // A JSON null for an unknown name is buffered as null. A known property whose type
              // accepts a Reference gets an empty SimpleReference, and any other known property is
              // left as created.
              if (objectProperty==null) {
                temporaryHolder.put(propertyName, null);
              } else if (objectProperty.getType().getUnderlyingType().isAssignableFrom(Reference.class)) {
                objectProperty.set(resultObject, new SimpleReference());
              }
              break;
            case 1:
              // An unknown nested object is buffered as a Map of raw values, so a later type
              // switch can still build it.
              if (objectProperty==null) {
                Object result = consumeEntireObject(adapter);
                temporaryHolder.put(propertyName, result);
              } else {
                Class<?> propertyClass = objectProperty.getType().getUnderlyingType();
                Object propertyValue;
                // A Reference property reads the nested object as the Reference's first type
                // argument and wraps the result in a SimpleReference.
                if (propertyClass.isAssignableFrom(Reference.class)) {
                  propertyClass = ((Type) objectProperty.getType().asType(Reference.class).getTypeArguments().get(0)).getUnderlyingType();
                  propertyValue = new SimpleReference(read(adapter, propertyClass));
                } else {
                  propertyValue = read(adapter, propertyClass, dataHandler);
                }
                objectProperty.set(resultObject, propertyValue);
              }
              break;
            case 0:
              // An unknown scalar is kept as a raw string. A known one is read with its property
              // class, converted, and, if it is Data, recorded in dataReferences through
              // convertAndProcessProperty.
              if (objectProperty==null) {
                temporaryHolder.put(propertyName, adapter.getAttributeContent());
              } else {
                Class propertyClass = objectProperty.getType().getUnderlyingType();
                String valueAsString = adapter.getAttributeContent(propertyClass);
                Object valueToSet = convertAndProcessProperty(dataReferences, objectProperty, propertyClass, valueAsString);
                objectProperty.set(resultObject, valueToSet);
              }
              break;
            case 3:
              if (objectProperty==null) {
                temporaryHolder.put(propertyName, consumeEntireArray(adapter));
              } else {
                adapter.consumeStartArray();
                Class propertyClass = objectProperty.getType().getUnderlyingType();
                // Arrays take the element class from their component type. Without one, only
                // Collection types are accepted, and they use their first type argument, so
                // List<Integer> gives Integer.
                Type componentType = objectProperty.getType().getComponentType();
                Class componentClass;
                if (componentType!=null) {
                  componentClass = componentType.getUnderlyingType();
                } else {
                  if (!Collection.class.isAssignableFrom(propertyClass)) {
                    throw new MarshallingException("Array properties must have a component type : "+objectProperty.getName());
                  }
                  componentClass = ((Type) objectProperty.getType().getTypeArguments().get(0)).getUnderlyingType();
                }
                List toAccumulate = new ArrayList();
                ObjectFactory componentFactory = ObjectFactory.tryGet(componentClass);
                // When the element class has a factory, each element is read as a nested bean
                // through the outer read overload with the same handler.
                if (componentFactory!=null) {
                  while (adapter.getTokenType()!=4) {
                    toAccumulate.add(read(adapter, componentClass, dataHandler));
                  }
                } else {
                  boolean isData = Data.class.isAssignableFrom(componentClass);
                  while ((tokenType = adapter.getTokenType())!=4) {
                    // For Data elements, an object token is parsed inline. Any other token is
                    // wrapped as StringData and queued for registration once the whole object is
                    // read.
                    if (isData) {
                      if (tokenType==1) {
                        toAccumulate.add(adapter.parseInlineData(base64));
                      } else {
                        String valueAsString = adapter.getAttributeContent(componentClass);
                        StringData dataString = new StringData(valueAsString);
                        arrayDataReferences.add(new String[] {objectProperty.getName(), dataString.toString()});
                        toAccumulate.add(dataString);
                      }
                    } else {
                      String valueAsString = adapter.getAttributeContent(componentClass);
                      toAccumulate.add(convertValue(valueAsString, componentClass));
                    }
                  }
                }
                // Array properties get a new array of exactly the element count, so three elements
                // give length 3; Array.set unboxes values for primitive component types.
                // Collection properties go through convertCollection.
                if (propertyClass.isArray()) {
                  Object targetArray = Array.newInstance(componentClass, toAccumulate.size());
                  int pos = 0;
                  for (Object object : toAccumulate) {
                    Array.set(targetArray, pos++, object);
                  }
                  objectProperty.set(resultObject, targetArray);
                } else {
                  Collection convertedCollection = convertCollection(propertyClass, toAccumulate);
                  objectProperty.set(resultObject, convertedCollection);
                }
                // The element loops stop on token 4 without consuming it, so the end of the array
                // is consumed here.
                adapter.consumeEndArray();
              }
              break;
            default:
              throw new UnsupportedOperationException("The token type "+tokenType+" is not yet supported");
            }
          }
        }
        // Consumes the end-object token that ended the loop.
        adapter.consumeEnd();
      }
    } catch (MarshallingException e) {
      // Wrapping gives callers IOException as the only checked exception type.
      throw new IOException(e);
    }
    // References are registered only after the whole object is read, so they attach to the final
    // result even when a magnet-type switch replaced it. Data string elements of array properties
    // are kept in a separate list, so each of them is registered.
    if (dataHandler!=null && !dataReferences.isEmpty()) {
      for (Map.Entry<String, String> dataReference : dataReferences.entrySet()) {
        dataHandler.registerDataReference(resultObject, dataReference.getKey(), dataReference.getValue());
      }
    }
    if (dataHandler!=null) {
      for (String[] arrayDataReference : arrayDataReferences) {
        dataHandler.registerDataReference(resultObject, arrayDataReference[0], arrayDataReference[1]);
      }
    }
    return resultObject;
  }

  /**
   * Picks the value for a scalar JSON value on a known property. A Reference property converts to
   * its first type argument and wraps the result in a SimpleReference. A type that accepts Data
   * becomes StringData, and its name and string are put in dataReferences when that map is not
   * null. Every other type goes to convertValue.
   */
  private Object convertAndProcessProperty(Map<String, String> dataReferences, ObjectProperty objectProperty, Class propertyClass,
      String valueAsString) {
    Object valueToSet;
    if (propertyClass.isAssignableFrom(Reference.class)) {
      propertyClass = ((Type) objectProperty.getType().asType(Reference.class).getTypeArguments().get(0)).getUnderlyingType();
      if (propertyClass.isAssignableFrom(Data.class)) {
        StringData dataString = new StringData(valueAsString);
        if (dataReferences!=null) {
          dataReferences.put(objectProperty.getName(), dataString.toString());
        }
        valueToSet = dataString;
      } else {
        valueToSet = convertValue(valueAsString, propertyClass);
      }
      valueToSet = new SimpleReference(valueToSet);
    } else if (propertyClass.isAssignableFrom(Data.class)) {
      StringData dataString = new StringData(valueAsString);
      if (dataReferences!=null) {
        dataReferences.put(objectProperty.getName(), dataString.toString());
      }
      valueToSet = dataString;
    } else {
      valueToSet = convertValue(valueAsString, propertyClass);
    }
    return valueToSet;
  }

  /**
   * Runs on a magnet-type switch. It first copies each property of the old factory, by name, onto
   * the new object through newFactory.setValue. It then converts the buffered raw values for names
   * the new factory knows, and leaves the other names unused.
   */
  private void applyProperties(Object newResult, ObjectFactory newFactory, Object oldResult, ObjectFactory<?> oldFactory, Map<String, Object> temporaryHolder,
      DataReadHandler dataReadHandler) throws MarshallingException {
    for (ObjectProperty oldProperty : oldFactory.getProperties()) {
      String propertyName = oldProperty.getName();
      Object oldValue = oldProperty.get(oldResult);
      newFactory.setValue(newResult, propertyName, oldValue);
    }
    for (Map.Entry<String, Object> tempEntry : temporaryHolder.entrySet()) {
      String propertyName = tempEntry.getKey();
      if (!newFactory.hasProperty(propertyName)) {
        continue;
      }
      ObjectProperty objectProperty = newFactory.getProperty(propertyName);
      Object propertyValue = tempEntry.getValue();
      applyOneProperty(newResult, newFactory, objectProperty, propertyValue, dataReadHandler);
    }
  }

  private void applyOneProperty(Object newResult, ObjectFactory newFactory, ObjectProperty objectProperty, Object propertyValue, DataReadHandler dataReadHandler)
      throws MarshallingException {
    // The raw buffered value is converted to the property's type first, then set by name through
    // the factory.
    Object convertedPropertyValue = convertOneMapValue(objectProperty, newResult, propertyValue, dataReadHandler);
    newFactory.setValue(newResult, objectProperty.getName(), convertedPropertyValue);
  }

  /**
   * Dispatches on the shape of the buffered value. A Map becomes ByteArrayData when the property
   * is Data and a bean otherwise, a Collection becomes an array or collection, and anything else
   * is treated as a string. Data strings are registered at once because the target object already
   * exists.
   */
  private Object convertOneMapValue(ObjectProperty objectProperty, Object targetObject, Object propertyValue, DataReadHandler dataReadHandler) throws MarshallingException {

    if (propertyValue instanceof Map) {
      if (Data.class.isAssignableFrom(objectProperty.getType().getUnderlyingType())) {
        try {
          return convertDataMap((Map)propertyValue);
        } catch (IOException e) {
          throw new MarshallingException(e);
        }
      }
      return buildBeanFromMap(objectProperty.getType().getUnderlyingType(), (Map)propertyValue, dataReadHandler);
    }
    if (propertyValue instanceof Collection) {
      return buildArrayValue(objectProperty, targetObject, (List)propertyValue, dataReadHandler);
    }
    Class propertyClass = objectProperty.getType().getUnderlyingType();
    Object toReturn = convertValue((String) propertyValue, propertyClass);
    if (Data.class.isAssignableFrom(propertyClass)) {
      if (dataReadHandler!=null) {
        dataReadHandler.registerDataReference(targetObject, objectProperty.getName(), (String)toReturn);
      }
      return new StringData((String)toReturn);
    }
    return toReturn;
  }

  /**
   * Works like the array branch of read, but on buffered Lists. With a component factory, each
   * entry must be a Map and is built as a bean. Data entries become ByteArrayData if they are
   * maps, or StringData registered at once if they are strings. All other entries are converted
   * from strings.
   */
  private Object buildArrayValue(ObjectProperty objectProperty, Object targetObject, List propertyValue, DataReadHandler dataHandler) throws MarshallingException {
    Class  propertyClass = objectProperty.getType().getUnderlyingType();
    Type componentType = objectProperty.getType().getComponentType();
    Class componentClass;
    if (componentType!=null) {
      componentClass = componentType.getUnderlyingType();
    } else {
      if (!Collection.class.isAssignableFrom(propertyClass)) {
        throw new MarshallingException("Array properties must have a component type : "+objectProperty.getName());
      }
      componentClass = ((Type) objectProperty.getType().getTypeArguments().get(0)).getUnderlyingType();
    }
    List toAccumulate = new ArrayList();
    ObjectFactory componentFactory = ObjectFactory.tryGet(componentClass);
    if (componentFactory!=null) {
      for (Object arrayEntry : propertyValue) {
        Object converted = buildBeanFromMap(componentClass, (Map)arrayEntry, dataHandler);
        toAccumulate.add(converted);
      }
    } else {
      boolean isData = Data.class.isAssignableFrom(componentClass);
      for (Object arrayEntry : propertyValue) {
        Object entryToAccumulate = null;
        if (isData) {
          if (arrayEntry instanceof Map) {
            try {
              entryToAccumulate = convertDataMap((Map)arrayEntry);
            } catch (IOException e) {
              throw new MarshallingException(e);
            }
          } else {
            String dataStringValue = (String) arrayEntry;
            entryToAccumulate = new StringData(dataStringValue);
            if (dataHandler!=null) {
              dataHandler.registerDataReference(targetObject, objectProperty.getName(), dataStringValue);
            }
          }
        } else {
          entryToAccumulate = convertValue((String)arrayEntry, componentClass);
        }
        toAccumulate.add(entryToAccumulate);
      }
    }
    if (propertyClass.isArray()) {
      Object targetArray = Array.newInstance(componentClass, toAccumulate.size());
      int pos = 0;
      for (Object object : toAccumulate) {
        Array.set(targetArray, pos++, object);
      }
      return targetArray;
    } else {
      Collection convertedCollection = convertCollection(propertyClass, toAccumulate);
      return convertedCollection;
    }
  }

  /**
   * A buffered Data object is read from its "mediaType" and "content" keys. The content goes
   * through convertValue, so a registered byte[] converter is used before base64 decoding.
   */
  private Data convertDataMap(Map arrayEntry) throws IOException {
    String mediaType = (String) arrayEntry.get("mediaType");
    String contentString = (String) arrayEntry.get("content");
    byte[] contentBytes = convertValue(contentString, byte[].class);
    return new ByteArrayData(contentBytes, mediaType);
  }

  /**
   * A "magnet-type" entry in the map selects the factory through the mapper. Without a mapper, a
   * tag or a match, the declared class's factory is used, and if neither exists a
   * MarshallingException is thrown.
   */
  private Object buildBeanFromMap(Class beanClass, Map propertyMap, DataReadHandler dataReadHandler) throws MarshallingException {
    String typeTag = (String) propertyMap.get("magnet-type");
    ObjectFactory beanFactory = null;
    if (factoryMapper!=null && typeTag!=null) {
      beanFactory = factoryMapper.getFactoryForType(typeTag);
    }
    if (beanFactory==null) {
      beanFactory = ObjectFactory.tryGet(beanClass);
    }
    if (beanFactory==null) {
      throw new MarshallingException("unable to get factory for" + beanClass.getName());
    }
    Object newBean = beanFactory.create();
    // Only properties present in the map are applied, so an absent property keeps its created
    // value.
    for (ObjectProperty beanProperty : (Collection<ObjectProperty>)beanFactory.getProperties()) {
      if (propertyMap.containsKey(beanProperty.getName())) {
        applyOneProperty(newBean, beanFactory, beanProperty, propertyMap.get(beanProperty.getName()), dataReadHandler);
      }
    }
    return newBean;
  }

  /**
   * Buffers an array whose target is unknown as a List of strings, nulls, Maps and nested Lists,
   * recursing to any depth and consuming through the end of the array.
   */
  private Object consumeEntireArray(JsonReaderAdapter adapter) throws MarshallingException {
    adapter.consumeStartArray();
    List<Object> temporaryHolder = new ArrayList<Object>();
    int tokenType;
    // A null element (token 6) is buffered as null.
    while ((tokenType = adapter.getTokenType())!=4) {
      switch (tokenType) {
      case 6:
        adapter.consumeNull();
        temporaryHolder.add(null);
        break;
      case 0:
        temporaryHolder.add(adapter.getAttributeContent());
        break;
      case 1:
        temporaryHolder.add(consumeEntireObject(adapter));
        break;
      case 3:
        temporaryHolder.add(consumeEntireArray(adapter));
        break;
      default:
        throw new UnsupportedOperationException("The token type "+tokenType+" is not yet supported");     
      }
    }
    adapter.consumeEndArray();
    return temporaryHolder;
  }

  /**
   * Buffers an object as a Map. Each name token sets currentFieldName for the value that follows,
   * a value before any name is stored under the null key, and a repeated name keeps its last
   * value.
   */
  private Object consumeEntireObject(JsonReaderAdapter adapter) throws MarshallingException {
    adapter.consumeStart();
    Map<String, Object> temporaryHolder = new HashMap<String, Object>();
    String currentFieldName = null;
    int tokenType;
    while ((tokenType = adapter.getTokenType())!=2) {
      switch (tokenType) {
      case 6:
        temporaryHolder.put(currentFieldName, null);
        adapter.consumeNull();
        break;
      case 1:
        temporaryHolder.put(currentFieldName, consumeEntireObject(adapter));
        break;
      case 3:
        temporaryHolder.put(currentFieldName, consumeEntireArray(adapter));
        break;
      case 0:
        temporaryHolder.put(currentFieldName, adapter.getAttributeContent());
        break;
      case 5:
        currentFieldName  = adapter.getAttributeName();
        break;
      default:
        throw new UnsupportedOperationException("The token type "+tokenType+" is not yet supported");
      }
    }
    adapter.consumeEnd();
    return temporaryHolder;
  }

  /**
   * Types assignable to Set get a HashSet, so duplicates collapse and [1,1,2] gives {1,2}. All
   * other types receive the ArrayList as built.
   */
  private Collection convertCollection(Class propertyClass, List toAccumulate) {
    if (Set.class.isAssignableFrom(propertyClass)) {
      return new HashSet(toAccumulate);
    } else {
      return toAccumulate;
    }
  }

  /**
   * Conversion order: a registered StringConverter for the class, then base64 for byte[], then
   * Enum.valueOf by constant name (which throws IllegalArgumentException for an unknown name), and
   * otherwise the string itself is returned through an unchecked cast.
   */
  private <T> T convertValue(String valueAsString, Class<T> propertyClass) {
    StringConverter converter = DefaultStringConverterManager.converterOf(propertyClass);
    if (converter!=null) {
      return (T) converter.valueOf(valueAsString);
    } else if (byte[].class==propertyClass) {
      return (T) base64.decode(valueAsString);
    }   
    if (propertyClass.isEnum()) {
      return (T) Enum.valueOf((Class)propertyClass, valueAsString);
    }    
    return (T) valueAsString;
  }
}
