/*
 * Builds and serves the registry of resource schemas. On first lookup it loads the injected schema
 * and attribute schema providers, indexes them by type name, entity class and simple class name,
 * then derives relationships between registered classes. Registration runs under the instance
 * lock, guarded by isReady, so early lookups trigger it and later ones read the concurrent maps
 * directly. For a duplicate type, collection or class, the earlier entry stays and a hook is
 * called; subclasses may override these hooks. addAttributeSchema registers single schemas later
 * under the same lock.
 */
package com.priraro.model.impl;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaProvider;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.Reference;
import com.priraro.config.common.ProviderHelper;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.model.annotations.Relates;
import com.priraro.model.annotations.RelatesTo;
import com.priraro.model.api.AttributeSchemaRegistry;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceSchemaManager;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.relations.RelationshipDefinitionBuilder;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.api.relations.RelationshipSchemaAppender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public abstract class AbstractSchemaManager implements ResourceSchemaManager, AttributeSchemaRegistry {

  protected static final boolean DEBUG = true;

  /**
   * ensureBeansRegistered checks this without the lock, and registerBeans checks it again under
   * the lock, so concurrent first callers register only once.
   */
  protected AtomicBoolean isReady = new AtomicBoolean(false);

  protected static class LAZY {
    static final LogMessages msgs = PlatformLogMessages.get(LogMessages.class);
  }

  /**
   * Processed first, in list order; attribute schema providers follow, so on a type clash the
   * provider from this list is the one kept.
   */
  @Inject
  protected List<Reference<ResourceSchemaProvider>> schemaProviders;

  /**
   * Each is wrapped in a provider without a relationship schema, so these types never act as the
   * source of derived relationships.
   */
  @Inject
  protected List<Reference<AttributeSchemaProvider>> attributeSchemaProviders;

  /**
   * Concurrent maps, written inside synchronized registerBeans and addAttributeSchema and read
   * without a lock once isReady is true.
   */
  protected Map<String, ResourceSchemaProvider> schemaByTypeMap = new ConcurrentHashMap<>();
  /**
   * Keyed by the loaded entity class; providers whose class name cannot be loaded are absent from
   * this map.
   */
  protected Map<Class<?>, ResourceSchemaProvider> schemaByClassMap = new ConcurrentHashMap<>();
  /**
   * Keyed by the class's simple name, or by the type name when the entity class cannot be loaded.
   */
  protected Map<String, ResourceSchemaProvider> schemaBySimpleClassNameMap = new ConcurrentHashMap<>();

  @Override
  public Set<String> getSupportedTypes() {
    ensureBeansRegistered();
    // Returns the live key set of the concurrent map, not a copy, so later addAttributeSchema
    // registrations appear in it.
    return schemaByTypeMap.keySet();
  }

  @Override
  public AttributeSchema getAttributeSchema(String type) {
    ResourceSchemaProvider rsp = getResourceSchemaProvider(type);
    return null == rsp ? null : rsp.getAttributeSchema();
  }

  @Override
  public Set<Class<?>> getSupportedClasses() {
    ensureBeansRegistered();
    return schemaByClassMap.keySet();
  }

  @Override
  public Collection<ResourceSchemaProvider> getAllSchemas() {
    // Returns a copy, after registering the providers if needed.
    ensureBeansRegistered();
    return new ArrayList<>(schemaByTypeMap.values());
  }

  @Override
  public ResourceSchemaProvider getResourceSchemaProvider(String type) {
    ensureBeansRegistered();
    ResourceSchemaProvider provider = schemaByTypeMap.get(type);
    if (provider == null) {
      // Unknown types throw IllegalArgumentException instead of returning null, so
      // getAttributeSchema above throws too rather than returning null.
      throw new IllegalArgumentException("The specified type is not a registered ResourceNode:" + type);
    }
    return provider;
  }

  @Override
  public ResourceSchemaProvider getSchema(Class<?> clazz) {
    ensureBeansRegistered();
    return getProviderForClass(clazz);
  }

  @Override
  public List<ResourceSchemaProvider> getSchemas(String type) {
    ensureBeansRegistered();
    // Throws for an unknown type before any class lookup. For example, a type whose entity class
    // loads as Order yields the providers of Order and every registered class assignable to it; an
    // unloadable class name yields an empty list.
    ResourceSchemaProvider provider = getResourceSchemaProvider(type);
    Class<?> baseInterface = getNodeClassForName(provider.getAttributeSchema().getEntityClass());
    if (baseInterface == null) {
      return new ArrayList<>();
    }
    return getSchemas(baseInterface);
  }

  @Override
  public List<ResourceSchemaProvider> getSchemas(Class<?> baseInterface) {
    ensureBeansRegistered();

    List<ResourceSchemaProvider> result = new ArrayList<>();
    for (Map.Entry<Class<?>, ResourceSchemaProvider> entry : schemaByClassMap.entrySet()) {
      // Includes the base class's own provider when it is registered, since a class is assignable
      // from itself; order follows map iteration.
      if (baseInterface.isAssignableFrom(entry.getKey())) {
        result.add(entry.getValue());
      }
    }
    return result;

  }

  private void ensureBeansRegistered() {
    // Fast path with no locking once registration has finished.
    if (!isReady.get()) {
      registerBeans();
    }
  }

  protected synchronized void registerBeans() {
    // Second check under the lock: a thread that waited here while another registered returns
    // without registering again.
    if (isReady.get()) {
      return;
    }
    // Collection clashes are detected only within this one registration pass; the map is dropped
    // afterwards.
    Map<String, ResourceSchemaProvider> localSchemaByCollectionMap = new HashMap<>();
    for (Reference<ResourceSchemaProvider> ref : schemaProviders) {
      ResourceSchemaProvider provider = ref.get();
      processOneProvider(localSchemaByCollectionMap, provider);
    }
    for (Reference<AttributeSchemaProvider> ref : attributeSchemaProviders) {
      final AttributeSchema attributeSchema = ref.get().getAttributeSchema();
      // Adapts a plain attribute schema into a provider that has no relationship schema.
      ResourceSchemaProvider provider = new ResourceSchemaProvider() {
        @Override
        public RelationshipSchema getRelationshipSchema() {
          return null;
        }

        @Override
        public AttributeSchema getAttributeSchema() {
          return attributeSchema;
        }
      };
      processOneProvider(localSchemaByCollectionMap, provider);
    }

    /*
     * Add relationships between the registered resource classes, based on the supported
     * targets of each class and on its RelatesTo / Relates annotations. The relationship
     * schema is cast to RelationshipSchemaAppender so definitions can be added one by one.
     */
    for (Map.Entry<Class<?>, ResourceSchemaProvider> entry : schemaByClassMap.entrySet()) {
      // Sources are only Resource subtypes that carry a relationship schema, but every registered
      // class, non-Resource ones included, may still become a target.
      if (!Resource.class.isAssignableFrom(entry.getKey()) || entry.getValue().getRelationshipSchema() == null) {
        continue;
      }
      // Class.cast throws ClassCastException if a provider's relationship schema is not a
      // RelationshipSchemaAppender.
      RelationshipSchemaAppender toAddTo = RelationshipSchemaAppender.class.cast(entry.getValue().getRelationshipSchema());
      for (Map.Entry<Class<?>, ResourceSchemaProvider> innerEntry : schemaByClassMap.entrySet()) {
        // For each supported target of innerEntry's class that is a supertype of entry's class,
        // adds a relationship from entry to innerEntry. For example, if Comment lists Post as a
        // target, Post gets a relationship named after Comment's collection that points to
        // Comment. A class that lists itself relates to itself.
        for (Class<?> clazz : ProviderHelper.getInstance().supportedTargetsOf(innerEntry.getKey())) {
          if (clazz.isAssignableFrom(entry.getKey())) {
            // If the source provider specifies that the source entity is its target
            RelationshipDefinitionBuilder rdb = toAddTo.getDefinitionBuilder();
            rdb.name(innerEntry.getValue().getAttributeSchema().getCollection()); // Set the name to be the collection name of the other node
            rdb.fromEntityClass((Class<? extends Resource>) entry.getKey()); // Set the from node to be the specified entity
            rdb.toEntityClass((Class<? extends Resource>) innerEntry.getKey()); // Set the to node to be the other node
            rdb.multiValued(true);  // Assume multivalued relationships
            rdb.ownership(true);    // Assume ownership relationships
            rdb.build();
            System.out.println("Added relationship to(supported):" + toAddTo + ":" + rdb);
          }
        }

        // Annotations on the inner class declare relationships from other classes to it;
        // processRelatesTo decides whether entry is a matching source.
        RelatesTo relatesTo = innerEntry.getKey().getAnnotation(RelatesTo.class);
        if (relatesTo != null) {
          processRelatesTo(entry, toAddTo, innerEntry, relatesTo);
        }

        Relates relates = innerEntry.getKey().getAnnotation(Relates.class);
        if (relates != null) {
          RelatesTo[] relateTos = relates.value();
          for (RelatesTo relatesTo2 : relateTos) {
            processRelatesTo(entry, toAddTo, innerEntry, relatesTo2);
          }
        }

      }
    }
    // Mark ready
    isReady.set(true);
    // Runs after isReady is already true, so lookups from other threads can proceed while this
    // hook is still running.
    finishRegistration();

  }

  /**
   * Process a single provider, updating the internal tables.
   */
  protected void processOneProvider(Map<String, ResourceSchemaProvider> localSchemaByCollectionMap,
                                    ResourceSchemaProvider provider) {

    LAZY.msgs.processingBean(provider);
    // Each provider must supply an attribute schema; type, collection and entity class are all
    // read from it.
    String entityType = provider.getAttributeSchema().getType();
    ResourceSchemaProvider existingType = schemaByTypeMap.get(entityType);
    // A duplicate type keeps the first provider in schemaByTypeMap, yet processing continues, so
    // the second provider can still fill class and simple-name entries that are free.
    if (existingType != null) {
      String existingClass = existingType.getAttributeSchema().getEntityClass();
      String newClass = provider.getAttributeSchema().getEntityClass();
      handleDuplicatedBeanTypeError(entityType, existingClass, newClass);
    } else {
      schemaByTypeMap.put(entityType, provider);
    }
    String collectionName = provider.getAttributeSchema().getCollection();
    ResourceSchemaProvider existingCollection = localSchemaByCollectionMap.get(collectionName);
    if (existingCollection != null) {
      String existingClass = existingCollection.getAttributeSchema().getEntityClass();
      String newClass = provider.getAttributeSchema().getEntityClass();
      handleDuplicatedCollection(entityType, existingCollection, existingClass, newClass);
    } else {
      localSchemaByCollectionMap.put(collectionName, provider);
    }

    String entityClassName = provider.getAttributeSchema().getEntityClass();
    // A null or unloadable class name yields null and skips the class-keyed maps.
    Class<?> nodeClass = getNodeClassForName(entityClassName);
    if (nodeClass != null) {

      ResourceSchemaProvider classBasedProvider = schemaByClassMap.get(nodeClass);
      if (classBasedProvider != null) {
        String newType = provider.getAttributeSchema().getType();
        handleDuplicatedClass(classBasedProvider.getAttributeSchema().getType(), entityClassName, newType);
      } else {
        schemaByClassMap.put(nodeClass, provider);
      }

      ResourceSchemaProvider nameBasedProvider = schemaBySimpleClassNameMap.get(nodeClass.getSimpleName());
      if (nameBasedProvider != null) {
        handleDuplicatedSimpleClassName(nameBasedProvider.getAttributeSchema().getEntityClass(), nodeClass.getSimpleName(),
                                        nodeClass.getName());
      } else {
        schemaBySimpleClassNameMap.put(nodeClass.getSimpleName(), provider);
      }

    } else {
      // Here the type name is the key, written without a duplicate check, so it replaces any
      // earlier entry under the same key.
      schemaBySimpleClassNameMap.put(entityType, provider);
    }
  }

  /**
   * The hooks are empty, so duplicates pass silently unless a subclass overrides them to log or
   * throw.
   */
  protected void handleDuplicatedBeanTypeError(String entityType, String existingClass, String newClass) {
  }

  protected void handleDuplicatedClass(String entityType, String entityClassName, String newType) {
  }

  protected void handleDuplicatedSimpleClassName(String entityType, String simpleClassName, String newType) {
  }

  protected void handleDuplicatedCollection(String entityType, ResourceSchemaProvider existingCollection, String existingClass,
                                            String newClass) {
  }

  /**
   * Called from registerBeans while the instance lock is still held.
   */
  protected void finishRegistration() {

  }

  protected ResourceSchemaProvider getProviderForClass(Class<?> clazz) {
    ResourceSchemaProvider provider = schemaByClassMap.get(clazz);
    if (provider == null) {
      // Matches the exact class only, so a subclass of a registered class that is not itself
      // registered throws here.
      throw new IllegalArgumentException("The specified type is not a registered ResourceNode:" + clazz.getName());
    }
    return provider;
  }

  protected Class<?> getNodeClassForName(String className) {
    if (className == null) {
      return null;
    }
    try {
      // Class.forName resolves with this class's own class loader, so entity classes must be
      // visible to it.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  protected void processRelatesTo(Map.Entry<Class<?>, ResourceSchemaProvider> entry, RelationshipSchemaAppender toAddTo,
                                  Map.Entry<Class<?>, ResourceSchemaProvider> innerEntry, RelatesTo relatesTo) {
    // An empty string means unset in these annotation values: an empty type falls back to
    // entityClass, and an empty relation falls back to the inner class's collection name.
    String typeString = relatesTo.type();
    String nameString = relatesTo.relation();
    Class<?> targetClass = relatesTo.entityClass();
    if (typeString.length() != 0) {
      // A type name takes precedence over entityClass; it must already be registered with a
      // loadable class, or registration fails with PlatformRuntimeException.
      targetClass = getEntityClassForType(typeString);
      if (targetClass == null) {
        throw new PlatformRuntimeException("Missing Type for:" + typeString);
      }
    }
    // Adds the relationship only when entry's class is the declared target or one of its subtypes.
    // from, multiValued and ownership come from the annotation, unlike the fixed true values used
    // for supported targets.
    if (targetClass.isAssignableFrom(entry.getKey())) {
      RelationshipDefinitionBuilder rdb = toAddTo.getDefinitionBuilder();
      if (nameString.equals("")) {
        rdb.name(innerEntry.getValue().getAttributeSchema().getCollection()); // Set the name to be the collection name of the other node
      } else {
        rdb.name(nameString);
      }
      rdb.fromEntityClass((Class<? extends Resource>) entry.getKey()); // Set the from node to be the specified entity
      rdb.toEntityClass((Class<? extends Resource>) innerEntry.getKey()); // Set the to node to be the other node (back ref)
      rdb.multiValued(relatesTo.multiValued());
      rdb.ownership(relatesTo.ownership());
      rdb.from(relatesTo.from());
      rdb.build();
      System.out.println("Added relationship to(relatesto):" + toAddTo + ":" + rdb);
    }
  }

  protected Class getClassForType(String type) {
    // Returns null both for an unregistered type and for a class name that cannot be loaded.
    ResourceSchemaProvider provider = schemaByTypeMap.get(type);
    if (provider == null) {
      return null;
    }
    String className = provider.getAttributeSchema().getEntityClass();
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  protected Class<? extends Resource> getEntityClassForType(String type) {
    // The cast is unchecked, so the loaded class is not tested here to be a Resource subtype.
    Class<? extends Resource> toReturn = (Class<? extends Resource>) getClassForType(type);
    if (toReturn == null) {
      throw new PlatformRuntimeException("Missing Type for:" + type); 
    }
    return toReturn;
  }

  @Override
  public boolean isReady() {
    // Reports whether registration has finished, without triggering it.
    return isReady.get();
  }

  /**
   * Registers outside registerBeans, under the same lock. Collection clashes are checked only
   * against a fresh empty map, and no relationships are added.
   */
  @Override
  public synchronized void addAttributeSchema(final AttributeSchema attributeSchema) {

    // The check does not call ensureBeansRegistered, so before registration it sees only earlier
    // additions. registerBeans later keeps this schema and reports a provider with the same type
    // as a duplicate.
    String type = attributeSchema.getType();
    if (schemaByTypeMap.containsKey(type)) {
      throw new IllegalArgumentException(String.format("Attribute schema for type:%s is already registered", type));
    }

    ResourceSchemaProvider provider = new ResourceSchemaProvider() {

      @Override
      public RelationshipSchema getRelationshipSchema() {
        return null;
      }

      @Override
      public AttributeSchema getAttributeSchema() {
        return attributeSchema;
      }
    };

    Map<String, ResourceSchemaProvider> localSchemaByCollectionMap = new HashMap<>();

    processOneProvider(localSchemaByCollectionMap, provider);
  }

  @Override
  public boolean removeAttributeSchema(String type) {
    // Removal is not supported: every call returns false and leaves the maps unchanged.
    return false;
  }

}
