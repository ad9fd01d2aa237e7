/*
 * Derives controller metadata from reflection: method names and default paths, safe and idempotent
 * flags, short marshalled type names, and one ControllerParams descriptor per method parameter.
 * extractParams walks a method's parameters in order. It sends a lone ControllerInvocationContext
 * to a catch-all descriptor and every other parameter to extractParam. extractParam resolves the
 * name, optionality, default, and referenced or element class, lets ParamInfoProvider services
 * merge extra info, then marks the descriptor read-only. Target type and collection names come
 * from the optional ResourceSchemaManager when get() yields one; otherwise they come from static
 * ENTITY_TYPE or ENTITY_COLLECTION fields, and finally from the simple class name.
 */
package com.priraro.controller.core.impl;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.common.UnknownAttributeTypeException;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.SimpleReference;
import com.priraro.common.api.IterableResource;
import com.priraro.common.api.Reference;
import com.priraro.config.common.NamedHandler;
import com.priraro.config.common.ProviderHelper;
import com.priraro.controller.spi.CollectionClass;
import com.priraro.controller.spi.ControllerInvocationContext;
import com.priraro.controller.spi.ControllerParams;
import com.priraro.controller.spi.Idempotent;
import com.priraro.controller.spi.ParamInfo;
import com.priraro.controller.spi.ParamInfoProvider;
import com.priraro.controller.spi.ReferenceClass;
import com.priraro.controller.spi.Safe;
import com.priraro.core.api.Services;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.inject.Optional;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceSchemaManager;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.common.AttributeTypeBuilderFactory;
import com.priraro.model.spi.marshallers.Marshaller;
import com.priraro.model.spi.marshallers.MarshallerManager;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class ControllerSchemaHelper {

  /**
   * Keeping LOG in a nested class means PlatformLogMessages.get runs only when LAZY is first
   * touched, not when this helper class is loaded.
   */
  public static class LAZY {
    public static final LogMessages LOG = PlatformLogMessages.get(LogMessages.class);
  }

  public static final String TARGET = "target";
  /**
   * Matches the literal name that extractParam forces on, or requires of, a contextual
   * controller's first parameter.
   */
  public static final String TARGET_PARAM_NAME = "target";
  /**
   * Shared by the static and instance methods; getAcceptedParamTypes fetches its own instance
   * through getInstance instead.
   */
  private static ProviderHelper helper = ProviderHelper.getInstance();

  @Inject
  private Reference<MarshallerManager> marshallerManagerRef;

  @Inject
  private Reference<Services> servicesRef;

  /**
   * Injection is optional, so every reader checks the manager returned by get() for null and falls
   * back to reflection on the resource class.
   */
  @Optional
  @Inject
  private Reference<ResourceSchemaManager> schemaManagerRef;

  /**
   * An explicit name from NamedHandler is returned unchanged. A defaulted name is reduced to its
   * bean attribute form when one exists, then qualified with the declaring class. For example, if
   * getBeanAttributeName maps getUser to user, a method in com.x.Ctl becomes com.x.Ctl#user.
   */
  public static String getNameForController(Method m) {
    String nameToReturn = NamedHandler.nameOf(m);

    // A name counts as defaulted whenever it equals the Java method name, including an explicit
    // name that happens to be identical.
    boolean isDefaulted = nameToReturn.equals(m.getName());
    if (isDefaulted) {
      //if bean style name (with get/set/etc), use attribute name
      String option = NamedHandler.getBeanAttributeName(nameToReturn, true);
      if (null != option) {
        nameToReturn = option;
      }
      nameToReturn = m.getDeclaringClass().getName() + "#" + nameToReturn;
    }
    return nameToReturn;

  }

  /**
   * Same naming rule as getNameForController but without the class qualifier, so the result is a
   * path relative to the controller.
   */
  public static String getDefaultPathForMethod(Method m) {
    String nameToReturn = NamedHandler.nameOf(m);

    boolean isDefaulted = nameToReturn.equals(m.getName());
    if (isDefaulted) {
      //if bean style name (with get/set/etc), use attribute name
      String option = NamedHandler.getBeanAttributeName(nameToReturn, true);
      if (null != option) {
        nameToReturn = option;
      }
    }
    return nameToReturn;
  }

  /**
   * Void maps to its primitive name, void. IterableResource is tested before List, so a type
   * assignable to both reports magnet-iterable. Any other type uses the marshalled name of its
   * attribute type, or the full class name when no attribute type can be built.
   */
  public static String getShortTypeName(Class<?> c) {
    if (Void.TYPE == c) {
      return Void.TYPE.getName();
    }
    if (IterableResource.class.isAssignableFrom(c)) {
      return  "magnet-iterable";
    } else if (List.class.isAssignableFrom(c)) {
      return  AttributeType.Type.LIST.getMarshalledName();
    } else {
      try {
        // No element type is supplied, so the builder sees only the raw class.
        Class<?> componentClass = null;
        AttributeType<?> attrType = AttributeTypeBuilderFactory.getAttributeTypeBuilder(c, componentClass).build();
        return attrType.getActualType().getMarshalledName();
      } catch (AssertionError ae) {
        return c.getName();
      } catch (UnknownAttributeTypeException e1) {
        return c.getName();
      }

    }
  }


  /**
   * Reads the static String ENTITY_COLLECTION: first as an accessible field, including inherited
   * public ones, then as a declared field forced accessible. Any exception in either attempt, such
   * as a missing field, an instance field read with a null target or a non-String value, falls
   * back to the simple class name.
   */
  public static String getCollectionUsingReflection(Class<? extends ResourceNode> c) {
    String name;
    Field fld;
    try {
      fld = c.getField("ENTITY_COLLECTION");
      name = (String) fld.get(null);
    } catch (Exception e) {
      try {
        fld = c.getDeclaredField("ENTITY_COLLECTION");
        fld.setAccessible(true);
        name = (String) fld.get(null);
      } catch (Exception e2) {
        name = c.getSimpleName();
      }
    }
    return name;
  }


  /**
   * Method annotation first, then class annotation. Without either, safety implies idempotency, so
   * getter-named methods also count as idempotent.
   */
  public static boolean isIdempotent(Method m) {
    Idempotent idempotent  = helper.getMethodAnnotation(Idempotent.class, m);
    if (null != idempotent) {
      return true;
    }
    idempotent = helper.getClassAnnotation(Idempotent.class, m.getDeclaringClass());
    if (null != idempotent) {
      return true;
    }
    return isSafe(m);
  }

  /**
   * Method annotation takes precedence, then class annotation, then the name prefix test.
   */
  public static boolean isSafe(Method m) {
    Safe safe  = helper.getMethodAnnotation(Safe.class, m);
    if (null != safe) {
      return true;
    }
    safe = helper.getClassAnnotation(Safe.class, m.getDeclaringClass());
    if (null != safe) {
      return true;
    }
    //without annotations, getter style method names are considered safe

    String name = m.getName();
    // Only the prefix is checked, so names such as issue or getaway also count as safe.
    return name.startsWith("get") || name.startsWith("is");
  }

  /**
   * Only when the declared class is a Reference are the annotations fetched, through the lazy
   * reference. A ReferenceClass annotation wins over generic type arguments. If neither yields a
   * class, the problem is logged and the Reference class itself is returned rather than failing.
   */
  public static Class<?> handledReference(String methodName, final Class<?> classOrReference,
      Type genericReturnType, Reference<Annotation[]> methodAnnotations) {
    if (Reference.class.isAssignableFrom(classOrReference)) {
      Class<?> referencedClazz = null;
      //then find the ReferenceClass annotation
      ReferenceClass referenceClassAnno = ControllerSchemaHelper.findReferenceClass(methodAnnotations.get());
      if (referenceClassAnno != null) {
        referencedClazz = referenceClassAnno.clazz();
      } else {
        //no reference class annotation found look for parameterized type info:
        referencedClazz = ControllerSchemaHelper.getTypeParameter(genericReturnType);
      }
      if (referencedClazz != null) {
        return referencedClazz;
      }
      ControllerSchemaHelper.LAZY.LOG.referenceParamsRequireReferenceReturnType(methodName);
    }
    return classOrReference;
  }

  /**
   * Appends one descriptor per parameter in declaration order and returns the incoming
   * marshallable flag ORed with each parameter's check. Once the flag is true, the later tests are
   * skipped.
   */
  public boolean extractParams(
      final Set<Class<? extends Resource>> supportedTargets,
      final Method method,
      boolean marshallable,
      List<ControllerParams> params) {
    int paramPosition = 0;
    for (Class<?> t : method.getParameterTypes()) {
      // Short-circuit evaluation means canMarshall runs only for parameters that are neither the
      // context type nor Serializable.
      marshallable = marshallable ||
          ControllerInvocationContext.class == t ||
          Serializable.class.isAssignableFrom(t) ||
          canMarshall(t);

      ControllerParams param;
      if (ControllerInvocationContext.class == t) {
        // The context parameter must be the method's only parameter. Two parameters throw even
        // when the context comes first.
        if (0 != paramPosition || method.getParameterTypes().length > 1) {
          throw new PlatformRuntimeException(
              "only a single arg controller method taking " + ControllerInvocationContext.class.getSimpleName() +
                  " is allowed for method "+  method);
        }
        // Annotations on the context parameter are logged as ignored, yet they still feed the
        // optional flag and description of the catch-all descriptor.
        Annotation[] annos = method.getParameterAnnotations()[paramPosition];
        if (annos.length > 0) {
          ControllerSchemaHelper.LAZY.LOG.annotationsIgnoredOnParameter(
              method, paramPosition);
        }
        param = createCatchAllParam(ControllerSchemaHelper.helper, annos);
        Named namedAnno = ControllerSchemaHelper.helper.getAnnotation(Named.class, annos);
      } else {
        param = extractParam(supportedTargets, method, paramPosition, t);
      }
      params.add(param);
      paramPosition++;
    }  //all params iterated at this point
    return marshallable;
  }

  /**
   * Builds one read-only descriptor for the parameter at paramPosition. The supplied t is its raw
   * declared class.
   */
  public ControllerParams extractParam(final Set<Class<? extends Resource>> supportedTargets,
      final Method method, int paramPosition, Class<?> t) {
    boolean isTheTarget = false;
    Set<String> supportedTypeNames = null;

     // A non-empty supportedTargets marks a contextual controller. Its position 0 parameter is the
     // target, must be a MagnetUri, and carries the entity type names of those targets.
     if (paramPosition == 0 && supportedTargets != null && !supportedTargets.isEmpty()) {
      //the first parameter of a contextual controller is its target

      isTheTarget = true;
      if (!MagnetUri.class.isAssignableFrom(t)) {
        throw new PlatformRuntimeException("The first parameter of a Contextual Controller "
            +
            "must be an MagnetUri");
      }
      supportedTypeNames = getSupportedEntityTypeNames(supportedTargets);
    }
    // Each get() reads the parameter annotations again through the helper. The description and
    // default references below build on it, so they too are computed on demand.
    final SimpleReference<Annotation[]> annosRef =
        new SimpleReference<Annotation[]>() {
      @Override
      public Annotation[] get() {
        Annotation[] ann = helper.getParameterAnnotations(method)[paramPosition];
        return ann;
      }
    };

    // A single eager read drives optionality, the default check, naming and provider lookup here.
    final Annotation[] annos = annosRef.get();

    boolean isOptional = (null != ControllerSchemaHelper.helper.getAnnotation(Optional.class, annos));
    SimpleReference<String> descRef = new SimpleReference<String>() {
      @Override
      public String get() {
        return ControllerSchemaHelper.helper.descriptionOf(annosRef.get());
      }
    };

    // Presence of a default is decided once. When it is absent, defValRef stays null and the
    // descriptor records no default.
    Object defVal = ControllerSchemaHelper.helper.defaultValueOf(annos, null);
    Reference<Object> defValRef;
    if (null == defVal) {
      defValRef = null;
    } else {
      defValRef = new SimpleReference<Object>() {
        @Override
        public Object get() {
          return ControllerSchemaHelper.helper.defaultValueOf(annosRef.get(), null);
        }
      };
    }
    String name = null;
    Named named = ControllerSchemaHelper.helper.getAnnotation(Named.class, annos);
    if (named != null) {
      name = named.value();
    }
    
    // An unnamed target becomes target, and a target named anything else throws. Other unnamed
    // parameters stay null so providers can name them before the positional fallback.
    if (name == null) {
      // no name provided.
      if (isTheTarget) {
        name = "target";
      }
    } else if (isTheTarget && !"target".equals(name)) {
      throw new PlatformRuntimeException("The first parameter of a Contextual Controller "
            +
            "must be named target");
    }

    Boolean isReference = false;
    final Type paramType = method.getGenericParameterTypes()[paramPosition];

    Class<?> actualParamClass = method.getParameterTypes()[paramPosition];
    // For a Reference parameter, the described class is the referenced one: from ReferenceClass if
    // present, else the single generic argument. For example, Reference<User> yields User. With
    // neither, the method throws.
    if (Reference.class.isAssignableFrom(actualParamClass)) {
      isReference = true;
      //find the ReferenceClass annotation
      Annotation[] paramAnnos = method.getParameterAnnotations()[paramPosition];
      final ReferenceClass referenceClass = ControllerSchemaHelper.findReferenceClass(paramAnnos);

      if (referenceClass == null) {
        //no reference class annotation found look for parameterized type info:
        Class<?> classParameter = ControllerSchemaHelper.getTypeParameter(paramType);
        if (classParameter == null) {
          ControllerSchemaHelper.LAZY.LOG.referenceParamsRequireReferenceClass(
              method.getName(), paramPosition);
          throw new PlatformRuntimeException("Missing required ReferenceClass annotation");
        }
        actualParamClass = classParameter;
      } else {
        actualParamClass = referenceClass.clazz();
      }
    }
    Class<?> componentClass = null;
    // The element class of a collection comes from CollectionClass, else from generics. Unlike
    // references, a missing element class is only logged and the descriptor keeps a null component
    // class.
    if (Collection.class.isAssignableFrom(actualParamClass)) {
      Annotation[] paramAnnos = method.getParameterAnnotations()[paramPosition];
      CollectionClass collectionClass = ControllerSchemaHelper.findCollectionClass(paramAnnos);

      if (collectionClass == null) {
        //no collection class annotation found look for parameterized type info:
        componentClass = ControllerSchemaHelper.getTypeParameter(paramType);
      } else {
        componentClass = collectionClass.clazz();
      }
      if (componentClass == null) {
        ControllerSchemaHelper.LAZY.LOG.collectionsOfBeansParamsRequireReferenceClass(
            method.getName(), paramPosition);
      }
    }

    // Uses the class after Reference unwrapping, so Reference<User> is named after User.
    String paramTypeName = getShortTypeName(actualParamClass);


    // Only the target parameter keeps its supported classes, copied into a new set.
    Set<Class<?>> supportedTargetClasses = null;
    if (supportedTargets != null && isTheTarget) {
      supportedTargetClasses = new HashSet<Class<?>>(supportedTargets);
    }
    DefaultControllerParams param =
        new DefaultControllerParams(annosRef,
            actualParamClass,
            paramTypeName,
            paramType,
            supportedTargetClasses,
            supportedTypeNames,
            name,
            isOptional,
            isReference,
            descRef,
            defValRef,
            componentClass
            );

    // Providers are looked up under each annotation's fully qualified class name. Each non-null
    // ParamInfo is merged in annotation order.
    for (Annotation anno: annos) {
      String annoName = anno.annotationType().getName();
      Reference<ParamInfoProvider> pipRef =
          this.servicesRef.get().lookup(ParamInfoProvider.class, annoName, false);
      if (null != pipRef) {
        ParamInfoProvider pip = pipRef.get();
        ParamInfo pi = pip.getParamInfo(method, paramPosition, anno);
        if (null != pi) {
          param.merge(pi);
        }
      }
    }

    //fall back to a positional name
    if (param.getName() == null) {
      // Example: an unnamed third parameter with no provider-supplied name becomes param2.
      param.setName("param" + paramPosition);
    }

    // Accepted types come from the declared class t, not the unwrapped one. For @Optional int the
    // set is int then Integer, so allPrimitives ends false, but t.isPrimitive() still rejects it.
    // @Optional Integer passes.
    Set<Class<?>> types = getAcceptedParamTypes(t);
    if (isOptional) {
      boolean allPrimitives = true;
      for (Class<?> c : types) {
        allPrimitives &= c.isPrimitive();
        if (!allPrimitives) {
          break;
        }
      }
      if (allPrimitives || t.isPrimitive()) {
        throw new PlatformRuntimeException("the primitive parameter type on " + method +
            " cannot be marked optional");
      }
    }
    //Really only applicable to collection params, however allowed on others as the
    //supportedTargets is just metadata

    Set<Class<?>> foundSupportedTargets = helper.supportedTargetsOf(annos);
    // Supported targets declared on the parameter's own annotations extend the descriptor's types
    // and names, except on the target, whose supported set is fixed by the controller.
    if (!foundSupportedTargets.isEmpty()) {
      if (isTheTarget) {
        throw new PlatformRuntimeException(
            "It is not possible to change the supportedTargets on the target " +
                method);
      }
      param.addSupportedTypes(foundSupportedTargets);
      param.addSupportedTypeNames(getSupportedTypeNames(foundSupportedTargets));

    }

    // Every mutation above (merge, setName, added supported types) happens before this call; keep
    // new adjustments above it.
    param.setReadOnly();

    return param;
  }

  /**
   * With one type argument, returns it, or its raw type when it is itself generic. With two,
   * returns the value type only when the raw type is exactly Map, so HashMap<K,V> yields null. For
   * example, Map<String, List<User>> yields List. Wildcards, type variables and non-generic types
   * give null.
   */
  public static Class<?> getTypeParameter(Type paramType) {
    Class<?> componentClass = null;
    if (paramType instanceof ParameterizedType) {
      ParameterizedType parameterizedType = (ParameterizedType) paramType;
      Type[] typeArgs = parameterizedType.getActualTypeArguments();
      if (typeArgs != null) {
        if (1 == typeArgs.length) {
          // found the model class.
          Type firstType = typeArgs[0];
          if (firstType instanceof Class) {
            componentClass = ((Class<?>) firstType);
          } else if (firstType instanceof ParameterizedType) {
            // E.g Set<Set<Integer>> parameter. Set<Integer> will be in firstType and the raw type is taken
            componentClass = ((Class<?>) ((ParameterizedType) firstType).getRawType());
          }
        } else if (2 == typeArgs.length
            // only map is supported
            && Map.class == parameterizedType.getRawType()) {
          // the value type.
          Type valType = typeArgs[1];
          if (valType instanceof Class) {
            componentClass = ((Class<?>) valType);
          } else if (valType instanceof ParameterizedType) {
            // E.g Map<Integer, Set<Set<Integer>> parameter. Set<Set<Integer>> will be in valType and the raw type is taken
            componentClass = ((Class<?>) ((ParameterizedType) valType).getRawType());
          }
        }
      }
    }
    return componentClass;
  }

  /**
   * Collects collection names for targets, computing them from the controller component when none
   * are passed. Non-Resource classes are skipped silently, and duplicate names collapse in the
   * set.
   */
  public Set<String> getSupportedTargetNames(
      final Reference<?> controllerComponentRef,
      Set<Class<? extends Resource>> supportedTargets) {
    if (null == supportedTargets) {
      supportedTargets = getSupportedTargets(controllerComponentRef);
    }
    ResourceSchemaManager schemaManager = this.schemaManagerRef.get();
    Set<String> result = new HashSet<String>();
    for (Class<?> c:supportedTargets) {
      //attempt to use the ResourceSchemaManager to get correct value
      if (!Resource.class.isAssignableFrom(c)) {
        continue;
      }
      Class<? extends ResourceNode> nodeClass = (Class<? extends ResourceNode>) c;
      if (null == schemaManager) {
        //fall back to reflection tricks
        String name = ControllerSchemaHelper.getCollectionUsingReflection(nodeClass);
        result.add(name);
        continue;
      }
      // One class may have several schemas, and each contributes its collection name.
      List<ResourceSchemaProvider> schemas = schemaManager.getSchemas(nodeClass);
      for (ResourceSchemaProvider schema: schemas) {
        //use the collection name
        result.add(schema.getAttributeSchema().getCollection());
      }
    } //for all supported targets
    return result;
  }

  /**
   * Classes that are not ResourceNode map to a marshalled attribute type name, or to the class
   * name when none can be built. ResourceNode classes map to schema type names, or to ENTITY_TYPE
   * by reflection when no manager is present.
   */
  protected Set<String> getSupportedTypeNames(Set<Class<?>> supportedTargets) {
    ResourceSchemaManager schemaManager = schemaManagerRef.get();
    Set<String> result = new HashSet<String>();
    for (Class<?> c: supportedTargets) {
      if (!ResourceNode.class.isAssignableFrom(c)) {
        //attempt to use the attribute type builder:
        Class<?> componentClass = null;
        try {
          AttributeType<?> attrType = AttributeTypeBuilderFactory.getAttributeTypeBuilder(c, componentClass).build();
          result.add(attrType.getActualType().getMarshalledName());
        } catch (UnknownAttributeTypeException e2) {
          result.add(c.getName());
        } catch (AssertionError ae) {
          result.add(c.getName());
        }
      } else {
        Class<? extends ResourceNode> nodeClass = (Class<? extends ResourceNode>) c;
        if (null == schemaManager) {
          String name = ControllerSchemaHelper.getTypeUsingReflection(nodeClass);
          result.add(name);
          continue;
        }
        List<ResourceSchemaProvider> schemas = schemaManager.getSchemas(nodeClass);
        for (ResourceSchemaProvider schema: schemas) {
          result.add(schema.getAttributeSchema().getType());
        }

      }
    } //for all supported targets
    return result;
  }

  protected Set<Class<?>> getSupportedTargets(Class<?> clazz) {
    return helper.supportedTargetsOf(clazz);
  }


  /**
   * Get all supported (non-scalar) types.
   * Ie: if a controller has foo(Target t) and bar(Target t), then Target
   * will be returned as a supported Type
   * @param controllerClass the controller in question
   * @return  a list of all supported types by the controller
   */
  public Set<Class<? extends Resource>> getSupportedResourceOf(
      Class<?> controllerClass) {
    // Throws on the first non-Resource target, so no partial result is returned.
    Set<Class<?>> fullTargets = helper.supportedTargetsOf(controllerClass);
    Set<Class<? extends Resource>> result = new HashSet<Class<? extends Resource>>();
    for (Class<?> oneTarget:fullTargets) {
      if (!Resource.class.isAssignableFrom(oneTarget)) {
        throw new PlatformRuntimeException("Controllers can only be targeted at Resource and not "
            + oneTarget.getName());
      }
      result.add((Class<? extends Resource>) oneTarget);
    }
    return result;
  }

  public Set<Class<? extends Resource>> getSupportedTargets(
      final Reference<?> controllerComponentRef) {
    // Resolves the reference first and hands the component object itself to supportedTargetsOf.
    // Any non-Resource target throws, as in getSupportedResourceOf.
    Set<Class<?>> fullTargets = helper.supportedTargetsOf(controllerComponentRef.get());
    Set<Class<? extends Resource>> result = new HashSet<Class<? extends Resource>>();
    for (Class<?> oneTarget:fullTargets) {
      if (!Resource.class.isAssignableFrom(oneTarget)) {
        throw new PlatformRuntimeException("Controllers can only be targeted at Resource and not "
            + oneTarget.getName());
      }
      result.add((Class<? extends Resource>) oneTarget);
    }
    return result;
  }

  protected ControllerParams createCatchAllParam(ProviderHelper helper, final Annotation[] annos) {
    // Always read-only, for use by extractParams where no later changes are made.
    return createCatchAllParams(helper, annos, true);
  }


  /**
   * The descriptor for a ControllerInvocationContext parameter carries no type name, generic type,
   * targets or name. Only optionality and the description come from the annotations, which are
   * held as given rather than re-read. Passing false leaves the descriptor writable for the
   * caller.
   */
  public static ControllerParams createCatchAllParams(ProviderHelper helper, final Annotation[] annos, boolean readOnly) {
    final SimpleReference<Annotation[]> annosRef = new SimpleReference<Annotation[]>(annos);
    boolean isOptional = (null != helper.getAnnotation(Optional.class, annos));
    SimpleReference<String> descRef = new SimpleReference<String>() {
      @Override
      public String get() {
        return helper.descriptionOf(annosRef.get());
      }
    };
    DefaultControllerParams param =
        new DefaultControllerParams(annosRef,
            ControllerInvocationContext.class,
                                    null,
            null,
            null,
            null,
            null,
            isOptional,
            false,
            descRef,
            null);
    if (readOnly) {
      param.setReadOnly();
    }
    return param;
  }

  /**
   * Lazy: each get() builds a fresh array from the helper's annotation collection for the method.
   */
  public static Reference<Annotation[]> getMethodAnnotations(final Method m) {
    return new SimpleReference<Annotation[]>() {
      @Override
      public Annotation[] get() {
        return helper.getAnnotations(m).toArray(new Annotation[0]);
      }
    };
  }

  /**
   * Returns the first annotation whose type is exactly ReferenceClass, or null when none is
   * present.
   */
  public static ReferenceClass findReferenceClass(final Annotation[] paramAnnos) {
    for (final Annotation annotation : paramAnnos) {
      if (annotation.annotationType().equals(ReferenceClass.class)) {
        return ReferenceClass.class.cast(annotation);
      }
    }
    return null;
  }

  /**
   * Returns the first annotation whose type is exactly CollectionClass, or null when none is
   * present.
   */
  public static CollectionClass findCollectionClass(final Annotation[] paramAnnos) {
    for (final Annotation annotation : paramAnnos) {
      if (annotation.annotationType().equals(CollectionClass.class)) {
        return CollectionClass.class.cast(annotation);
      }
    }
    return null;
  }

  /**
   * The declared type always comes first in the insertion-ordered set. A primitive adds its
   * wrapper, for example long adds Long. A non-primitive adds the helper's supported targets for
   * it.
   */
  protected Set<Class<?>> getAcceptedParamTypes(Class<?> type) {
    LinkedHashSet<Class<?>> paramTypes = new LinkedHashSet<Class<?>>();

    paramTypes.add(type);
    if (type.isPrimitive()) {
      if (Integer.TYPE == type) {
        paramTypes.add(Integer.class);
      } else if (Double.TYPE == type) {
        paramTypes.add(Double.class);
      } else if (Long.TYPE == type) {
        paramTypes.add(Long.class);
      } else if (Short.TYPE == type) {
        paramTypes.add(Short.class);
      } else if (Float.TYPE == type) {
        paramTypes.add(Float.class);
      } else if (Boolean.TYPE == type) {
        paramTypes.add(Boolean.class);
      } else if (Byte.TYPE == type) {
        paramTypes.add(Byte.class);
      } else if (Character.TYPE == type) {
        paramTypes.add(Character.class);
      } else {
        // The only primitive not matched above is void, which reaches this branch.
        throw new AssertionError("unknown type: " + type);
      }
    } else {
      ProviderHelper helper = ProviderHelper.getInstance();
      paramTypes.addAll(helper.supportedTargetsOf(type));
    }
    return paramTypes;
  }


  /**
   * Entity type names for a contextual controller's target parameter, one or more per target
   * class, from schemas or the ENTITY_TYPE reflection fallback.
   */
  protected Set<String> getSupportedEntityTypeNames(Set<Class<? extends Resource>> supportedTargets) {
    ResourceSchemaManager schemaManager = this.schemaManagerRef.get();
    Set<String> result = new HashSet<String>();

    for (Class<? extends Resource> nodeClass: supportedTargets) {
      if (null == schemaManager) {
        //fall back to reflection tricks
        String name = ControllerSchemaHelper.getTypeUsingReflection(nodeClass);
        result.add(name);
        continue;
      }

      List<ResourceSchemaProvider> schemas = schemaManager.getSchemas(nodeClass);
      for (ResourceSchemaProvider schema: schemas) {
        result.add(schema.getAttributeSchema().getType());
      }
    }

    return result;
  }




  /**
   * Same lookup order and fallback to the simple class name as getCollectionUsingReflection, but
   * reads the static ENTITY_TYPE field.
   */
  public static String getTypeUsingReflection(Class<? extends ResourceNode> c) {
    String name;
    Field fld;
    try {
      fld = c.getField("ENTITY_TYPE");
      name = (String) fld.get(null);
    } catch (Exception e) {
      try {
        fld = c.getDeclaredField("ENTITY_TYPE");
        fld.setAccessible(true);
        name = (String) fld.get(null);
      } catch (Exception e2) {
        name = c.getSimpleName();
      }
    }
    return name;
  }

  /**
   * Checks if it can marshall to/from type.
   * @param type the type to check
   * @return true if a marshaller is available for the type
   */
  public boolean canMarshall(Class<?> type) {
    // Any exception, including one from resolving the manager reference, is reported as not
    // marshallable rather than propagated.
    try {
      Marshaller<?> m = marshallerManagerRef.get().getMarshaller(type, null);
      return null != m;
    } catch (Exception e) {
      return false;
    }
  }


}
