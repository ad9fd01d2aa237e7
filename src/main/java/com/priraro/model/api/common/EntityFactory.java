package com.priraro.model.api.common;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.Utils;
import com.priraro.common.api.Description;
import com.priraro.common.api.IterableResource;
import com.priraro.common.api.Reference;
import com.priraro.common.api.SecuritySensitive;
import com.priraro.config.common.ProviderHelper;
import com.priraro.core.NanoServices;
import com.priraro.model.annotations.AttributeDefault;
import com.priraro.model.annotations.AttributeDefinition;
import com.priraro.model.annotations.ComponentDefinition;
import com.priraro.model.annotations.EntityDefinition;
import com.priraro.model.annotations.RelationshipDefinition;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceBuilder;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceNodeBuilder;
import com.priraro.model.api.ResourceSchemaManager;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.ResourceWriteable;
import com.priraro.model.api.SchemaManager;
import com.priraro.model.api.attributes.AttributeValidatorFactory;
import com.priraro.model.api.projection.ResourceProjection;
import com.priraro.model.api.relations.RelationshipDefinitionBuilder;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.api.relations.RelationshipSchemaBuilder;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Named;

/**
 * Builds resources, builders, copies and their schemas by reflection. Every instance comes from
 * the helpers in NodeFactory, so the class actually constructed is the "Impl" class derived from
 * the name given, never the named type itself.
 */
public class EntityFactory extends NodeFactory {

  // ------------------------------------------------------------------------------------------
  // ResourceProjection factory methods
  // ------------------------------------------------------------------------------------------

  /**
   * Creates a copy of the specified {@code ResourceProjection} object.
   *
   * @param toCopy
   *          {@code ResourceProjection} object to be copied
   * @return Copy of {@code ResourceProjection} object
   */
  public static ResourceProjection copyResourceProjection(ResourceProjection toCopy) {
    // forName with false returns ResourceProjection itself as the parameter type.
    // ResourceProjectionImpl therefore needs a public constructor declared as taking a
    // ResourceProjection.
    return newInstance(
      ResourceProjection.class.getName(),
      forName(ResourceProjection.class.getName(), false),
      toCopy);
  }

  /**
   * Creates a new {@code ResourceProjection} object with only the attributes specified in the
   * {@code attributeSet} parameter present.
   *
   * @param toCopy
   *          {@code ResourceNode} object from which to create a projection
   * @param attributeSet
   *          the set of attributes to be included in the projection.
   * @return New {@code ResourceProjection} object
   */
  public static ResourceProjection createResourceProjection(
      ResourceNode toCopy, Collection<String> attributeSet) {
    // getConstructor matches declared parameter types exactly, so the Impl must declare
    // (ResourceNode, Collection). A constructor taking narrower types would not be found.
    Class<?>[] types = { ResourceNode.class, Collection.class };
    return newInstance(
      ResourceProjection.class.getName() , types, toCopy, attributeSet);
  }

  //--------------------------------------------------------------------
  // Entity Factory Methods
  //--------------------------------------------------------------------


  /**
   * Creates a new {@code Resource} object using the no-argument constructor of its
   * implementation class.
   *
   * @param entityClassName
   *          name of {@code Resource} class to be created.
   * @param <T>
   *          type of {@code Resource} object to be created.
   * @return a {@code ResourceWriteable} that represents the given {@code Resource}
   */
  public static <T extends ResourceWriteable> T createEntity(String entityClassName) {
    // The name is mapped before loading: "a.b.Order" and "a.b.OrderWriteable" both instantiate
    // "a.b.OrderImpl". The cast to T is unchecked, so a mismatch surfaces only where the result is
    // used.
    return (T) newInstance(entityClassName);
  }

  /**
   * Creates a new {@code Resource} object using the no-argument constructor of its
   * implementation class.
   *
   * @param entityClazz
   *          {@code Resource} class to be created.
   * @return a {@code ResourceWriteable} that represents the given {@code Resource}
   */
  public static <T extends ResourceWriteable> T createEntity(
    Class<? extends Resource> entityClazz) {
    return (T) newInstance(entityClazz.getName());
  }

  /**
   * Creates a new {@code Resource} object having the primary identifer as specified
   * by the fully qualified string uri representing a node in the platform.
   *
   * @param entityClazz
   *          {@code Resource} class to be created.
   * @param magnetUriString
   *    Magnet entity identifier as a string.
   * @return a {@code ResourceWriteable} that represents the given {@code Resource}
   */
  public static <T extends ResourceWriteable> T createEntity(
    Class<? extends Resource> entityClazz, String magnetUriString) {
    // The Impl class needs a public constructor taking exactly one String.
    return (T) newInstance(entityClazz.getName(), magnetUriString);
  }

  /**
   * Creates a new {@code Resource} object having the primary identifer as specified
   * by the fully qualified string uri representing a node in the platform.
   *
   * @param className
   *          name of {@code Resource} class to be created.
   * @param magnetUriString
   *    Magnet entity identifier as a string.
   * @return a {@code ResourceWriteable} that represents the given {@code Resource}
   */
  public static <T extends ResourceWriteable> T createEntity(
    String className, String magnetUriString) {
    return (T) newInstance(className, magnetUriString);
  }

  /**
   * Creates a new {@code Resource} object whose attributes of that {@code Resource}
   * are set to the specify value
   *
   * @param entityClazz
   *          {@code Resource } class to be created.
   * @param magnetUriString
   *    Magnet entity identifier as a string.
   * @param attributeNames
   *          Names of the attribute of the {@link Resource} to be set
   * @return a {@code ResourceWriteable} that represents the given {@code Resource}
   */
  public static <T extends ResourceWriteable> T createEntity(
    Class<? extends Resource> entityClazz, String magnetUriString,
    Collection<String> attributeNames) {
    // The Impl class needs a public constructor declared as (String, Collection).
    Class<?>[] signature = {String.class, Collection.class};
    return (T) newInstance(entityClazz.getName(), signature, magnetUriString, attributeNames);
  }

  /**
   * Creates a new {@code Resource} object whose attributes of that {@code Resource}
   * are set to the specify value
   *
   * @param entityClazzName
   *          name of {@code Resource } class to be created.
   * @param magnetUriString
   *    Magnet entity identifier as a string.
   * @param attributeNames
   *          Names of the attribute of the {@link Resource} to be set
   * @return a {@code ResourceWriteable} that represents the given {@code Resource}
   */
  public static <T extends ResourceWriteable> T createEntity(
    String entityClazzName, String magnetUriString, Collection<String> attributeNames) {
    // forName with false loads the given name unchanged, so an unknown class fails here. The Impl
    // mapping happens later in the delegate. The cast to a Resource class is unchecked.
    return (T) createEntity(
      (Class<? extends Resource>) forName(entityClazzName, false), magnetUriString, attributeNames);
  }

  /**
   * Four-String constructor signature (collection, type, domain, id) shared by createEntity and
   * createEntityBuilder. Changing it changes the constructor both look up.
   */
  private static final Class<?>[] SIGN_STR4 =
    { String.class, String.class, String.class, String.class };

  /**
   * Creates a new {@code Resource} object.
   * @param clazz
   *          {@code Resource} class to be created.
   * @param collection
   *          Collection in which the {@code Resource} lives.
   * @param entityType
   *          Type of entity
   * @param domainName
   *          Name of the domain in which this entity lives.
   * @param idInDomain
   *          The ID of the entity within the given domain.
   * @return a {@code ResourceWriteable} that represents the given {@code Resource}
   * @see #createEntityBuilder(Class,String,String,String,String)
   */
  public static <T extends ResourceWriteable> T createEntity(
      Class<? extends Resource> clazz, String collection, String entityType, String domainName, String idInDomain) {
    return (T) newInstance(clazz.getName(), SIGN_STR4, collection, entityType, domainName,
        idInDomain);
  }

  //--------------------------------------------------------------------
  // Entity Builder Factory Methods
  //--------------------------------------------------------------------

  public static <U extends ResourceNode, T extends ResourceNodeBuilder<U, T>> T createNodeBuilder(
      Class<U> clazz) {
    // "Builder" is appended before the Impl mapping: class a.b.Order yields
    // "a.b.OrderBuilderImpl", built with its no-argument constructor.
    return (T) newInstance(clazz.getName() + "Builder");
  }

  /**
   * Creates a new {@code ResourceBuilder} object.
   * @param <U>
   *          Generic type of {@code Resource}
   * @param <T>
   *          Generic type of {@code ResourceBuilder}
   * @param className
   *          Name of {@code Resource} class to be built.
   * @return a {@code ResourceBuilder} that can build the given {@code Resource}
   */
  public static <U extends Resource, T extends ResourceBuilder<U, T>> T createEntityBuilder(String className) {
    // The null argument selects the (String, String) overload. The builder is therefore created
    // through its single-String constructor with a null URI, not through a no-argument constructor
    // as in createNodeBuilder.
    return (T) newInstance(className + "Builder", null);
  }

  /**
   * Creates a new {@code ResourceBuilder} object.
   * @param <U>
   *          Generic type of {@code Resource}
   * @param <T>
   *          Generic type of {@code ResourceBuilder}
   * @param clazz
   *          {@code Resource} class to be built.
   * @return a {@code ResourceBuilder} that can build the given {@code ResourceWriteable}
   */
  public static <U extends Resource, T extends ResourceBuilder<U, T>> T createEntityBuilder(
    Class<U> clazz) {
    return (T) newInstance(clazz.getName() + "Builder", null);
  }

  /**
   * Creates a new {@code ResourceBuilder} object.
   *
   * @param <U>          Generic type of {@code Resource}
   * @param <T>          Generic type of {@code ResourceBuilder}
   * @param clazz        {@code Resource} class to be built.
   * @param magnetUriString Magnet entity identifier as a string.
   * @return a {@code ResourceBuilder} that can build the given {@code ResourceWriteable}.
   */
  public static <U extends Resource, T extends ResourceBuilder<U, T>> T createEntityBuilder(
    Class<U> clazz, String magnetUriString) {
    return (T) newInstance(clazz.getName() + "Builder", magnetUriString);
  }

  /**
   * Creates a new {@code ResourceBuilder} object.
   *
   * @param <U>  Generic type of {@code Resource}
   * @param <T>  Generic type of {@code ResourceBuilder}
   * @param clazz         {@code Resource} class to be built.
   * @param collection    Collection in which the {@code Resource} lives.
   * @param entityType    Type of the {@code Resource} to be built.
   * @param domainName    Name of the domain in which this object lives once built.
   * @param idInDomain    Identifier of the entity within the domain.
   * @return a {@code ResourceBuilder} that can build the given {@code Resource}.
   */
  public static <U extends Resource, T extends ResourceBuilder<U, T>> T createEntityBuilder(
    Class<U> clazz, String collection, String entityType, String domainName, String idInDomain) {
    return (T) newInstance(clazz.getName() + "Builder", SIGN_STR4, collection, entityType,
        domainName, idInDomain);
  }

  /**
   * Creates a copy of the specified {@code Resource} object.
   *
   * @param <T>          Generic type of {@code Resource}
   *
   * @param toCopy {@code Resource} object to be copied
   * @return Copy of {@code Resource} object
   */
  public static <T extends Resource> T copyEntity(Resource toCopy) {
    // The class comes from the source's schema, not from T. The copy is an instance of the Impl of
    // whatever class that schema names, which needs a public constructor taking a Resource.
    String entityClassName = toCopy.getAttributeContainer().getAttributeSchema().getEntityClass();
    return newInstance(entityClassName, Resource.class, toCopy);
  }

  /**
   * Returns a new Resource implementation of the specified class, created with the argument entity.
   * The specified class needs a public constructor which takes a single Resource argument.
   *
   * @param entityClazz The Resource class whose implementation is instantiated
   * @param toCopy entity to use to instantiate
   * @param <T> Implementation class type
   * @return Instantiated Resource
   */
  public static <T extends ResourceWriteable> T createEntityFromEntity(
      Class<? extends Resource> entityClazz, Resource toCopy) {
    String entityClassName = entityClazz.getName();
    return newInstance(entityClassName, Resource.class, toCopy);
  }


  /**
   * Creates a copy of the specified {@code Resource} object with only the attributes
   * set which are specified in the {@code attributeNames} parameter.
   * @param <T>          Generic type of {@code Resource}
   *
   * @param toCopy {@code ResourceNode} object to be copied
   * @param attributeNames Names of the attribute names that needs to be part of the copy
   * @return Copy of {@code Resource} object
   */
  public static <T extends Resource> T copyEntity(Resource toCopy, Collection<String> attributeNames) {
    String entityClassName = toCopy.getAttributeContainer().getAttributeSchema().getEntityClass();
    // The first parameter type is the schema's class itself, neither Resource nor the Impl. The
    // Impl must declare its copy constructor with exactly that type.
    Class<?>[] types = { 
      forName(entityClassName, false), 
      Collection.class };
    return newInstance(entityClassName  , types, toCopy, attributeNames);
  }
  
  /**
   * Creates a copy of the specified {@code Resource} object in the given domain, keeping the
   * collection and type of the copied object's schema.
   *
   * @param toCopy The {@code Resource} object to be copied.
   * @param domainName Name of the domain in which this entity lives.
   * @param idInDomain The ID of the entity within the given domain.
   *
   * @return Copy of {@code Resource} object
   */
  public static <T extends ResourceNode> T copyEntity(Resource toCopy, String domainName, String idInDomain) {
    // Collection and type are taken from the source's schema; only the domain and the id change.
    AttributeSchema schema = toCopy.getAttributeContainer().getAttributeSchema();
    String entityClassName = schema.getEntityClass();
    Class<?>[] SIGN_E1_STR4 = { 
        classForName(entityClassName), 
        String.class, 
        String.class, 
        String.class, 
        String.class };
    return newInstance(entityClassName, SIGN_E1_STR4, toCopy, schema.getCollection(), schema.getType(), domainName, idInDomain);
  }

  /**
   * Creates a copy of the specified {@code Resource} object.
   *
   * @param <T>          Generic type of {@code Resource}
   *
   * @param toCopy The {@code Resource} object to be copied.
   * @param collection Collection in which the {@code Resource} lives.
   * @param entityType Name of the entity for which this Resource was built.
   * @param domainName Name of the domain in which this entity lives.
   * @param idInDomain The ID of the entity within the given domain.
   *
   * @return Copy of {@code Resource} object
   */
  public static <T extends Resource> T copyEntity(Resource toCopy, String collection, String entityType, String domainName, String idInDomain) {
    // Unlike the three-argument overload, the collection and type here come from the caller and
    // may differ from the source's schema.
    String entityClassName = toCopy.getAttributeContainer().getAttributeSchema().getEntityClass();
    Class<?>[] SIGN_E1_STR4 = { 
        classForName(entityClassName), 
        String.class, 
        String.class, 
        String.class, 
        String.class };
    return newInstance(entityClassName, SIGN_E1_STR4, toCopy, collection, entityType, domainName, idInDomain);
  }


  /**
   * Adds the base attributes every Resource carries: id (String), magnetActive (Boolean) and
   * magnetVersion (Long). All are read-only, optional, visible and not searchable. The same
   * builder is returned.
   */
  private static AttributeSchemaBuilder buildSchema(AttributeSchemaBuilder builder) {

    builder.addAttributeType(
      "id",
      AttributeTypeBuilderFactory.getAttributeTypeBuilder(String.class, null)
      .name("id")
      .description("A stringified verion of the primary key for the Entity")
      .required(false)
      .visible(true)
      .searchable(false)
      .readOnly()
      .build());
    builder.addAttributeType(
      "magnetActive",
      AttributeTypeBuilderFactory.getAttributeTypeBuilder(Boolean.class, null)
      .name("magnetActive")
      .description("If the entity is currently active in the system")
      .required(false)
      .visible(true)
      .searchable(false)
      .readOnly()
      .build());
    builder.addAttributeType(
        "magnetVersion",
        AttributeTypeBuilderFactory.getAttributeTypeBuilder(Long.class, null)
        .name("magnetVersion")
        .description("The current version number for the entity in the system")
        .required(false)
        .visible(true)
        .searchable(false)
        .readOnly()
        .build());

    return builder;
  }


  /**
   * Get an attribute schema for the given nodeClass.
   *
   * @param nodeClassName The class name of the model to look for.
   * @return Schema for the model
   */
  public static AttributeSchema getAttributeSchema(String nodeClassName) {
    try {
      // The cast is unchecked, so a class that is not a ResourceNode gets past this point. A
      // missing class is rethrown as PlatformRuntimeException.
      Class<? extends ResourceNode> clazz = (Class<? extends ResourceNode>) Class.forName(nodeClassName);
      return getAttributeSchema(clazz);
    } catch (ClassNotFoundException e) {
      throw new PlatformRuntimeException(e);
    }
  }

  /**
   * Get an attribute schema for the given nodeClass.
   *
   * @param nodeClass - The ResourceNode class name of the model to look for.
   * @return Schema for the model
   */
  public static AttributeSchema getAttributeSchema(Class<? extends ResourceNode> nodeClass) {
    return getAttributeSchema(nodeClass, null);
  }

  /**
   * A null set or exactly ["*"] selects all attributes; only then can a registered provider's
   * schema take precedence. Otherwise the schema is built from annotated public methods. Returns
   * null when no provider schema is used and the class lacks EntityDefinition.
   */
  public static AttributeSchema getAttributeSchema(Class<? extends ResourceNode> nodeClass,
      Collection<String> attributeSet) {
    boolean isAll = (attributeSet == null || (attributeSet.size() == 1 && attributeSet.iterator()
        .next().equals("*")));

    // A registered schema provider is only consulted for the full attribute set.
    if (isAll) {
      ResourceSchemaProvider osp = getProviderIfAvailable(nodeClass);
      if (osp != null) {
        return osp.getAttributeSchema();
      }
    }
    AttributeSchemaBuilder builder = BasicAttributeSchema.builder();

    EntityDefinition ed = nodeClass.getAnnotation(EntityDefinition.class);
    if (ed == null) {
      return null;
    }

    // Only a null or empty set marks the schema dynamic, so ["*"] selects every attribute without
    // being dynamic. An empty set matches no annotated attribute, leaving at most the base
    // attributes.
    boolean isDynamic = (attributeSet == null || attributeSet.isEmpty());

    Description dd = nodeClass.getAnnotation(Description.class);
    String description = dd != null ? dd.value() : "";

    String type = ProviderHelper.getInstance().nameOf(nodeClass);
    builder.entityClass(nodeClass.getName()).description(description).collection(ed.collection())
    .type(type).dynamic(isDynamic);

    // Base attributes are added before the annotated ones.
    if (Resource.class.isAssignableFrom(nodeClass)) {
      buildSchema(builder);
    }

    // getMethods includes inherited public methods in no specified order, so the order in which
    // attributes are added is not fixed.
    for (Method method : nodeClass.getMethods()) {
      if (method.isAnnotationPresent(AttributeDefinition.class)) {
        AttributeDefinition definition = method.getAnnotation(AttributeDefinition.class);
        SecuritySensitive ss = method.getAnnotation(SecuritySensitive.class);
        ComponentDefinition componentClassAnnotation = method
            .getAnnotation(ComponentDefinition.class);
        Description descriptionAnnotation = method.getAnnotation(Description.class);
        Class<?> returnType = method.getReturnType();

        Class<?> componentClass = componentClassAnnotation != null ? componentClassAnnotation
            .clazz() : null;
        AttributeTypeBuilder<?> attributeType = AttributeTypeBuilderFactory.getAttributeTypeBuilder(
            returnType, componentClass);
        if (descriptionAnnotation != null) {
          attributeType.description(descriptionAnnotation.value());
        }
        if (componentClassAnnotation != null) {
          attributeType.componentName(componentClassAnnotation.name());
        }

        attributeType.ranking(definition.ranking());

        // The name is derived and checked before filtering. A method whose name yields no property
        // fails the whole schema, even when that attribute is excluded.
        String attributeName = Utils.getPropertyFromMethodName(method.getName());
        if (attributeName == null) {
          throw new PlatformRuntimeException("Method name failed to process" + method.getName());
        }
        if (isAll || attributeSet == null || attributeSet.contains(attributeName)) {
          attributeType.name(attributeName);
          attributeType.required(definition.required());
          attributeType.searchable(definition.searchable());
          attributeType.secure(null != ss);
          attributeType.visible(definition.visible());
          attributeType.indexed(definition.indexed());
          AttributeDefault attributeDefault = method.getAnnotation(AttributeDefault.class);
          if (attributeDefault != null) {
            attributeType.defaultValueAsString(attributeDefault.value());
          }

          // check for validation annotations
          final NanoServices magnetServices = NanoServices.getGlobalInstance();
          // Validators are attached only while the global services report read-only; otherwise
          // attributes get none. The lookup repeats for every included attribute.
          if (magnetServices.isReadOnly()) {
            for (Reference<AttributeValidatorFactory> factoryRef : magnetServices.lookup(AttributeValidatorFactory.class)) {
              AttributeValidatorFactory factory = factoryRef.get();
              if (null != factory) {
                attributeType.addValidator(factory.createAttributeValidator(method));
              }
            }
          }

          builder.addAttributeType(attributeName, attributeType.build());
        }
      }
    }
    return builder.build();
  }

  /**
   * Gets the relationship schema from the entity class.
   *
   * @param entityClassName - name of entity class
   * @return RelationshipSchema object
   */
  public static RelationshipSchema getRelationshipSchema(String entityClassName) {
    try {
      Class<? extends Resource> clazz = (Class<? extends Resource>) Class.forName(entityClassName);
      return getRelationshipSchema(clazz);
    } catch (ClassNotFoundException e) {
      throw new PlatformRuntimeException(e);
    }
  }

  /**
   * Assemble relationship schema for the given Entity class.
   *
   * @param entityClass - Entity class
   * @return RelationshipSchema object
   */
  public static RelationshipSchema getRelationshipSchema(Class<? extends Resource> entityClass) {

    // Unlike attribute schemas, the provider is always consulted here, since there is no attribute
    // subset.
    ResourceSchemaProvider osp = getProviderIfAvailable(entityClass);
    if (osp != null) {
      return osp.getRelationshipSchema();
    }

    EntityDefinition ed = entityClass.getAnnotation(EntityDefinition.class);
    if (ed == null) {
      return null;
    }
    RelationshipSchemaBuilder builder = new BasicRelationshipSchema.Builder();
    String type = ProviderHelper.getInstance().nameOf(entityClass);
    builder.entityClass(entityClass.getName()).collection(ed.collection()).type(type);

    for (Method method : entityClass.getMethods()) {
      if (method.isAnnotationPresent(RelationshipDefinition.class)) {
        RelationshipDefinitionBuilder rdBuilder = builder.getDefinitionBuilder();
        RelationshipDefinition definition = method.getAnnotation(RelationshipDefinition.class);
        Named named = method.getAnnotation(Named.class);
        String relationshipName;
        // An @Named value replaces the name derived from the accessor.
        if (named != null) {
          relationshipName = named.value();
        } else {
          relationshipName = Utils.getPropertyFromMethodName(method.getName());
        }
        rdBuilder.name(relationshipName);

        rdBuilder.ownership(definition.ownership());
        rdBuilder.fromEntityClass(entityClass);
        rdBuilder.from(definition.from());
        rdBuilder.fromOwnership(definition.fromOwnership());
        Class<?> returnType = method.getReturnType();
        // A multi-valued relationship must declare a wildcard first type argument. For example,
        // IterableResource<? extends Order> targets Order, while a raw IterableResource or
        // IterableResource<Order> makes the casts below throw ClassCastException.
        if (IterableResource.class.isAssignableFrom(returnType)) {
          // the target entity class is the upper bound of the wildcard type argument
          Type grt = method.getGenericReturnType();
          ParameterizedType pt = ParameterizedType.class.cast(grt);
          Type[] args = pt.getActualTypeArguments();
          WildcardType wct = WildcardType.class.cast(args[0]);
          Class<? extends Resource> componentClass = Class.class.cast(wct.getUpperBounds()[0]);
          rdBuilder.toEntityClass(componentClass); 
          rdBuilder.multiValued(true);
        } else {
          // Unchecked cast: the return type is not verified to be a Resource.
          rdBuilder.toEntityClass((Class<? extends Resource>) returnType);
          rdBuilder.multiValued(false);
        }
        rdBuilder.build();
      }
    }
    return builder.build();
  }

  // ------------------------------------------------------------------------------
  // Internal utilities
  //
  static AtomicReference<SchemaManager> schemaManagerReference = new AtomicReference<SchemaManager>();

  /**
   * Caches the first ready schema manager; nothing here clears it. A null result is not cached, so
   * the lookup repeats on every call until both the global services and the manager are ready.
   * Concurrent first calls may both look up and set the reference, and the last set wins.
   */
  static SchemaManager getSchemaManagerIfAvailable() {
    SchemaManager result;
    result = schemaManagerReference.get();
    if (result != null) {
      return result;
    }

    final NanoServices services = NanoServices.getGlobalInstance();
    if (services != null && services.isReady()) {

      final Reference<ResourceSchemaManager> scmRef = services.lookupFirst(ResourceSchemaManager.class, false);
      ResourceSchemaManager scm = scmRef != null ? scmRef.get() : null;
      if (scm != null && scm.isReady()) {
        schemaManagerReference.set(scm);
        result = scm;
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  static ResourceSchemaProvider getProviderIfAvailable(Class<? extends ResourceNode> entityClass) {
    // A null result makes callers fall back to building the schema from annotations.
    SchemaManager scm = getSchemaManagerIfAvailable();
    if (scm != null) {
      try {
        return scm.getSchema(entityClass);
      } catch (Throwable exception) {
        // do not rethrow; a missing provider falls back to null
      }
    }
    return null;
  }




}
