/*
 * Maps type names to bean ObjectFactory instances and back, filled once in postConstruct from
 * every injected schema provider. Each schema whose entity class loads and has a factory is
 * registered three ways: under its type name, under the lower-cased simple class name, and in the
 * reverse map. Lookups try the type-name map first and then fall back to simple names. A repeated
 * type name is logged and makes postConstruct throw once all providers are processed, while a
 * repeated simple name is only logged.
 */
package com.priraro.beans.schema;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaProvider;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.Reference;
import com.priraro.core.api.PostConstruct;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.spi.ObjectFactoryMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ObjectFactoryMapperImpl implements ObjectFactoryMapper,PostConstruct{

  @Inject private List<Reference<AttributeSchemaProvider>> attributeSchemaProviders;

  static class LAZY { // syntactic sugar to only init logger when needed
    protected static final LogMessages LOG = PlatformLogMessages.get(LogMessages.class);
  }

  private Map<String, ObjectFactory> objectFactoryByTypeMap = new HashMap<String, ObjectFactory>();
  /**
   * Keyed by lower-cased simple class name, and a later factory replaces an earlier one under the
   * same key.
   */
  private Map<String, ObjectFactory> objectFactoryBySimpleTypeMap = new HashMap<String,ObjectFactory>();
  private Map<ObjectFactory,String> typeNameByObjectFactory = new HashMap<ObjectFactory, String>();


  @Override
  public ObjectFactory getFactoryForType(String type){

    // The exact type name is tried first. The simple-name fallback only matches lower-case input,
    // so "order" matches but "Order" does not.
    ObjectFactory factory=objectFactoryByTypeMap.get(type);

    if(null==factory)
      factory=objectFactoryBySimpleTypeMap.get(type);

    return factory;
  }


  @Override
  public String getTypeForObjectFactory(ObjectFactory objectFactory){

    return typeNameByObjectFactory.get(objectFactory);
  }


  @Override public void postConstruct() {
    boolean shouldFailToBoot = false;

    for (Reference<AttributeSchemaProvider> providerRef : attributeSchemaProviders) {
      AttributeSchema attributeSchema = null;

      try {
        // A provider that fails here is skipped rather than stopping the whole registration.
        attributeSchema = providerRef.get().getAttributeSchema();
      } catch (PlatformRuntimeException pre) {
        //Note - we fail to log completely at this level...we might want to print a message
        continue;
      }

      if (attributeSchema == null) {
        // it's possible for providers to return null - this is legal
        continue;
      }

      String className=attributeSchema.getEntityClass();

      Class<?> classForFactory = null;
      try {
        // Providers whose entity class cannot be loaded are skipped and not registered.
        classForFactory=Class.forName(className);
      } catch (ClassNotFoundException e) {
        // The specified class doesn't exist; skip it.
        continue;
      }

      // Classes without a factory are skipped and not registered.
      ObjectFactory objectFactory=ObjectFactory.tryGet(classForFactory);

      String nameToRegister = attributeSchema.getType();

      if(objectFactory!=null) {
        ObjectFactory existingFactory = objectFactoryByTypeMap.get(nameToRegister);
        if(existingFactory!=null) {
          // Sets a flag instead of throwing at once, so every clash is logged before boot fails.
          // The later factory still overwrites the earlier one.
          shouldFailToBoot = true;
          LAZY.LOG.ambiguousTypeDefinition(nameToRegister, existingFactory.getType().getUnderlyingType().getCanonicalName(),
                          objectFactory.getType().getUnderlyingType().getCanonicalName());
        }
        objectFactoryByTypeMap.put(attributeSchema.getType(), objectFactory);

        // lower-cased simple class name as an alternate lookup key
        String simpleName=classForFactory.getSimpleName().toLowerCase();

        ObjectFactory prev;
        // put returns the replaced factory, and a clash found here is logged but does not fail the
        // boot.
        if(null!=(prev=objectFactoryBySimpleTypeMap.put(simpleName, objectFactory)))
          LAZY.LOG.ambiguousTypeDefinition(simpleName,className,prev.getType().getUnderlyingType().getCanonicalName());

        typeNameByObjectFactory.put(objectFactory,attributeSchema.getType());
      }
    }

    if (shouldFailToBoot) {
      throw new PlatformRuntimeException("ambiguous bean types detected");
    }
  }
}
