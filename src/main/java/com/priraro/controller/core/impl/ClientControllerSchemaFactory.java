/*
 * Builds controller schemas by reflecting over controller classes that carry RemoteAccessible, and
 * caches them by class name. A single lookup loads the named class, checks that it is a
 * Controller, builds its schema and caches it, while getAllControllerSchemas gathers candidate
 * names from three service-finder sources, then builds and validates each one once. buildSchema
 * stores the controller's namespace in a field that processClassMethod reads during the same class
 * visit, so building must stay serialised. processClassMethod turns each admitted method into a
 * method entry whose path, HTTP method, media types and params come from ControllerSchemaHelper
 * and ControllerAnalysisObject.
 */
package com.priraro.controller.core.impl;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.SimpleReference;
import com.priraro.common.api.Private;
import com.priraro.common.api.Reference;
import com.priraro.common.api.RemoteAccessible;
import com.priraro.config.common.Environment;
import com.priraro.config.common.ProviderHelper;
import com.priraro.config.common.ServiceFinder;
import com.priraro.controller.rest.RestAnnotationProcessor;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.schema.spi.ControllerSchemaFactory;
import com.priraro.controller.schema.spi.common.ControllerMethodImpl;
import com.priraro.controller.schema.spi.common.ControllerParamImpl;
import com.priraro.controller.schema.spi.common.ControllerSchemaImpl;
import com.priraro.controller.spi.Controller;
import com.priraro.controller.spi.ControllerParams;
import com.priraro.controller.validation.ControllerValidator;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.inject.Contract;
import com.priraro.inject.ServiceRank;
import com.priraro.model.api.Resource;
import com.priraro.reflection.visitor.ClassMethodVisitor;
import com.priraro.reflection.visitor.ClassMethodVisitorFilter;
import com.priraro.reflection.visitor.ClassVisitor;
import com.priraro.reflection.visitor.ClassVisitorBuilder;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
@ServiceRank(value=4)
@Named("client")
public class ClientControllerSchemaFactory implements ControllerSchemaFactory {

  /**
   * Logger for this class
   */
  public static class LAZY {
    /**
     * Kept in a nested holder so the log messages are looked up only when LAZY is first used,
     * which here happens on the first logged controller error.
     */
    public static final LogMessages LOG = PlatformLogMessages.get(LogMessages.class);
  }

  /**
   * Resource prefix under which config-driven controllers are listed during the full scan.
   */
  public static final String CONFIG_DRIVEN_QUALIFIER = "META-INF/configured-services/";

  /**
   * Cache shared by both lookup paths: a single lookup adds with putIfAbsent, while the full scan
   * uses put and overwrites any entry already cached.
   */
  private ConcurrentHashMap<String, ControllerSchema> schemaByClassName = new ConcurrentHashMap<>();

  /**
   * Used by processClassMethod for annotations and descriptions; buildSchema obtains its own local
   * instance the same way.
   */
  private ProviderHelper helper = ProviderHelper.getInstance();

  @Inject
  private RestAnnotationProcessor restAnnotationProcessor;

  /**
   * Set to true only after a full scan finishes without throwing, so a failed scan is retried on
   * the next call.
   */
  private volatile boolean loadedResources = false;

  /**
   * True while a full scan runs; a rule asking for all schemas meanwhile gets those found so far.
   */
  private boolean scanning = false;

  @Inject
  private ControllerSchemaHelper controllerSchemaHelper;

  /**
   * Namespace of the controller being processed, or null if it has none
   */
  private String namespace = null;

  @Override
  public ControllerSchema getControllerSchema(String controllerIfaceName) {
    if (controllerIfaceName == null) {
      throw new IllegalArgumentException("a controller name must be specified");
    }
    // A cache hit returns without loading the class.
    ControllerSchema result = schemaByClassName.get(controllerIfaceName);
    if (result != null) {
      return result;
    }
    Class<?> rawClass;
    try {
      // Passing false avoids running static initialisers just to check the type.
      rawClass = Class.forName(controllerIfaceName, false, Thread.currentThread().getContextClassLoader());
      // A non-Controller yields null, which is not cached, so each later call loads the class
      // again.
      if (!Controller.class.isAssignableFrom(rawClass)) {
        // TODO: What should we do here?
        return null;
      }
    } catch (ClassNotFoundException e) {
      // TODO: Message
      throw new IllegalArgumentException(e);
    }
    @SuppressWarnings("unchecked")
    Class<Controller> controllerClass = (Class<Controller>) rawClass;
    // Two callers that both miss the cache may each build a schema; putIfAbsent keeps the first
    // one stored, but each caller returns the one it built.
    result = buildSchema(controllerClass);
    if (result != null) {
      // Success
      schemaByClassName.putIfAbsent(controllerIfaceName, result);
    }
    return result;
  }

  /**
   * Returns null when the class itself lacks RemoteAccessible; synchronized because the namespace
   * field is written here and read by processClassMethod during the visit.
   */
  private synchronized ControllerSchema buildSchema(@SuppressWarnings("rawtypes") Class<?> controllerClass) {
    RemoteAccessible remote = controllerClass.getAnnotation(RemoteAccessible.class);
    if (remote == null) {
      return null;
    }
    final ControllerSchemaImpl.Builder builder = ControllerSchemaImpl.getBuilder();
    builder.interfaceClassName(controllerClass.getName());

    final Set<Class<? extends Resource>> controllerTargets = controllerSchemaHelper
        .getSupportedResourceOf(controllerClass);

    final Set<String> controllerTargetNames = controllerSchemaHelper
        .getSupportedEntityTypeNames(controllerTargets);

    // add supported types
    for (Class<?> supportedClass : controllerTargets) {
      builder.supportedType(supportedClass.getName());
    }

    // add controller
    ProviderHelper helper = ProviderHelper.getInstance();
    String description = helper.descriptionOf(controllerClass);
    builder.description(description);
    builder.feature(remote.feature());

    // process namespace
    this.namespace = remote.namespace();
    if (namespace == null || namespace.isEmpty()) {
      namespace = null;
    } else {
      builder.namespace(namespace);
    }

    // Records the methods already admitted, so a method reached more than once during the visit is
    // processed only once.
    final Set<Method> visitedMethods = new HashSet<>();

    ClassVisitor<?> visitor = new ClassVisitorBuilder<>().visitor(new ClassMethodVisitor<Object>() {
      @Override
      public void visit(Object ctx, Method m) {
        processClassMethod(builder, m, controllerTargets, controllerTargetNames);
      }
    }).interfaces(false).superclasses(true)

        .filter(new ClassMethodVisitorFilter() {

          // Admits a method only if its declaring class carries RemoteAccessible, the method has
          // no Private annotation, and it was not admitted before.
          @Override
          public boolean visit(Method method) {
            Class<?> declaringClass = method.getDeclaringClass();
            if (declaringClass.isAnnotationPresent(RemoteAccessible.class)) {
              if (!method.isAnnotationPresent(Private.class)) {
                if (visitedMethods.add(method)) {
                  return true;
                }
              }
            }
            return false;
          }
        }).build();

    // The null context is passed straight to the method visitor; every admitted method is added to
    // the builder before build is called.
    visitor.visit(null, controllerClass);

    return builder.build();
  }

  private void processClassMethod(ControllerSchemaImpl.Builder schemaBuilder, final Method m,
      Set<Class<? extends Resource>> supportedTargets, Set<String> targetNames) {
    if (m.getDeclaringClass() == Object.class) {
      // we don't want to handle any of the methods of Object itself.
      return;
    }
    // check if there is @Private annotation on this method
    if (null != helper.getMethodAnnotation(Private.class, m)) {
      return;
    }
    boolean marshallable = true;

    Class<?> returnType = m.getReturnType();

    // A return type that is neither void, Serializable nor marshallable by the helper clears the
    // flag, which is then passed into extractParams.
    if (void.class != returnType && !Serializable.class.isAssignableFrom(returnType)
        && !this.controllerSchemaHelper.canMarshall(returnType)) {
      // all return objects must be serializable
      marshallable = false;
      // TODO: What else to do here?
    }

    String originalName = m.getName();
    String controllerName = this.controllerSchemaHelper.getNameForController(m);
    assert null != controllerName && !controllerName.isEmpty();

    // A getVersion method whose controller name is "version" is left out of the schema.
    if ("getVersion".equals(m.getName()) && "version".equals(controllerName)) {
      return;
    }

    boolean isIdempotent = ControllerSchemaHelper.isIdempotent(m);
    boolean isSafe = ControllerSchemaHelper.isSafe(m);

    final ControllerMethodImpl.Builder methodBuilder = schemaBuilder.method();

    final Type genericReturnType = m.getGenericReturnType();
    Set<Annotation> methodAnnos = helper.getAnnotations(m);
    // The array is built once, and the anonymous reference below returns that same array on every
    // get.
    final Annotation[] methodAnnoArray = methodAnnos.toArray(new Annotation[0]);
    // wrap the method annotations in a constant reference
    Reference<Annotation[]> methodAnnoRefs = new SimpleReference<Annotation[]>() {
      @Override
      public Annotation[] get() {
        return methodAnnoArray;
      }
    };
    final Class<?> returnClazz = m.getReturnType();
    methodBuilder.genericReturnType(genericReturnType);
    methodBuilder.returnClass(returnClazz);
    methodBuilder
        .returnType(this.controllerSchemaHelper.getShortTypeName(ControllerSchemaHelper
            .handledReference(m.getName(), returnClazz, genericReturnType, methodAnnoRefs)));
    // The description is fetched through the helper when get is called, which happens once, when
    // the method builder's description is set.
    SimpleReference<String> descRef = new SimpleReference<String>() {
      @Override
      public String get() {
        return helper.descriptionOf(m);
      }
    };
    List<ControllerParams> paramsToBuild = new ArrayList<>();

    try {
      // extractParams fills paramsToBuild and returns the updated marshallable flag; any exception
      // is logged and the method is dropped before its builder is built.
      marshallable = this.controllerSchemaHelper.extractParams(supportedTargets, m, marshallable,
          paramsToBuild);
    } catch (Exception e) {
      LAZY.LOG.controllerError(m, e);
      return;
    }
    // Derives the path, HTTP method, consumed and produced media types and the full parameter list
    // from the name, default path, namespace, safety flags, annotations and extracted params.
    ControllerAnalysisObject cao = new ControllerAnalysisObject(controllerName,
        ControllerSchemaHelper.getDefaultPathForMethod(m), namespace, isSafe, isIdempotent,
        methodAnnoArray, targetNames, paramsToBuild, restAnnotationProcessor);

    methodBuilder.name(controllerName);
    methodBuilder.originalName(originalName);
    methodBuilder.path(cao.getPath());
    methodBuilder.method(cao.getHttpMethod());
    methodBuilder.description(descRef.get());
    methodBuilder.consumes(cao.getConsumesMediaType());
    methodBuilder.produces(cao.getProducesMediaType());

    for (ControllerParam controllerParam : cao.getAllParams()) {
      ControllerParamImpl.Builder paramBuilder = methodBuilder.param()
          .name(controllerParam.getName()).optional(controllerParam.isOptional())
          .style(controllerParam.getStyle()).type(controllerParam.getGenericType())
          .type(controllerParam.getType()).supportedTypes(controllerParam.getSupportedTypes());
      Set<String> supportTypeNames = controllerParam.getSupportedTypeNames();
      // A null set of supported type names simply adds none.
      if (supportTypeNames != null) {
        for (String supportedTypeName : supportTypeNames) {
          paramBuilder.supportedTypeName(supportedTypeName);
        }
      }
      paramBuilder.build();
    }

    methodBuilder.build();
  }

  ServiceFinder getServiceFinder() {
    ServiceFinder result = Environment.getInstance().getServiceFinder();
    // Only checked when assertions are enabled.
    assert result != null;
    return result;
  }

  @Override
  public synchronized Set<ControllerSchema> getAllControllerSchemas() {
    // synchronized keeps other threads waiting; the scanning flag covers a call back from the same
    // thread, such as through the validator, which then gets the schemas cached so far instead of
    // starting a second scan.
    if (!loadedResources && !scanning) {
      scanning = true;
      try {
      List<String> errors = new LinkedList<>();
      List<String> warnings = new LinkedList<>();
      ControllerValidator controllerValidation = new ControllerValidator(errors, warnings);
      // A TreeSet removes names found in more than one source and sorts them, so controllers are
      // built in name order.
      Set<String> possibleControllers = new TreeSet<>();

      // add services declared as contracts
      possibleControllers.addAll(getServiceFinder().resolveResources("META-INF/contracts/",
          Contract.class.getName()));

      // add services declared as controllers
      possibleControllers.addAll(getServiceFinder().resolveResources(null, Controller.class.getName()));
      
      // add config driven services
      possibleControllers.addAll(getServiceFinder().resolveResources(CONFIG_DRIVEN_QUALIFIER,
          Controller.class.getName()));

      for (String controllerClassName : possibleControllers) {
        try {
          // The one-argument forName uses this class's loader and initialises the class, unlike
          // the single lookup.
          Class<?> controllerClazz = Class.forName(controllerClassName);
          ControllerSchema cs = null;
          try {
            // A build failure aborts the scan unless IGNORE_CONTROLLER_ERRORS is set; otherwise it
            // is logged, cs stays null and the scan moves on.
            cs = buildSchema(controllerClazz);
          } catch (Exception e) {
            LAZY.LOG.controllerError(controllerClazz, e);
            if (!ControllerValidator.IGNORE_CONTROLLER_ERRORS) {
              String preamble = ControllerValidator.getValidationErrorPreamble(true);
              throw new PlatformRuntimeException(preamble + ":" + controllerClazz, e);
            }
            String preamble = ControllerValidator.getValidationErrorPreamble(false);
            LAZY.LOG.controllerErrors(preamble + ":" + controllerClazz);
          }
          if (null != cs) {
            schemaByClassName.put(controllerClassName, cs);
            // The validator receives this factory, so it can look up other schemas while checking
            // this one.
            controllerValidation.validate(this, cs, false);
          }
        } catch (ClassNotFoundException e) {
          // A missing class aborts the whole scan and leaves loadedResources false.
          throw new PlatformRuntimeException(e);
        }
      }
      // Validation problems are collected across all controllers and reported once, after every
      // schema is built.
      if (!controllerValidation.isValid()) {
        if (!ControllerValidator.IGNORE_CONTROLLER_ERRORS) {
          throw new PlatformRuntimeException(controllerValidation.getMessage(true));
        }
        LAZY.LOG.controllerErrors(controllerValidation.getMessage(false));
      }
      loadedResources = true;
      } finally {
        // Cleared even when the scan throws, so a later call can scan again.
        scanning = false;
      }
    }
    // Returns a new set that also holds schemas cached earlier by single lookups.
    return new HashSet<>(schemaByClassName.values());
  }
}
