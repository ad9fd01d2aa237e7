package com.priraro.core;

import com.priraro.cmdline.RawCommandLineHandler;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.ServerRuntimeEnvValidation;
import com.priraro.common.api.Reference;
import com.priraro.config.common.ConfiguredService;
import com.priraro.config.common.Environment;
import com.priraro.config.common.ServiceFinder;
import com.priraro.core.api.Injector;
import com.priraro.core.api.PostConstruct;
import com.priraro.core.api.ServiceInfo;
import com.priraro.core.api.ServicesWriteable;
import com.priraro.inject.AvailabilityConstraint;
import com.priraro.inject.Contract;
import com.priraro.inject.ContextualProvider;
import com.priraro.inject.ExternalContracts;
import com.priraro.inject.NamedAlias;
import com.priraro.inject.Optional;
import com.priraro.inject.ServiceRank;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The dependency-injection runtime. Each instance holds one lazy singleton per service class found in
 * the service index (see {@link com.priraro.config.common.ServiceFinder}), registered under its own
 * class, every contract it has and its {@link ExternalContracts}.
 */
public class NanoServices implements ServicesWriteable, Injector {
  /**
   * The mode (and the name of the global instance) in which server-only services are absent.
   */
  public static final String TOOL = "tool";
  /**
   * The rank of a service without {@link ServiceRank}; rank 0 is a fallback.
   */
  public static final int DEFAULT_RANK = 1;

  private static final Map<String, NanoServices> GLOBALS = new HashMap<>();

  /**
   * The run mode this instance was created in.
   */
  private final String mode;
  private final List<Descriptor> descriptors = new ArrayList<>();
  private final Set<String> loadedContracts = new HashSet<>();
  private volatile boolean ready;

  /**
   * Creates an instance over every service of every contract in the index.
   * @param mode the run mode, for example {@link #TOOL}, or null.
   */
  protected NanoServices(String mode) {
    this.mode = mode;
    register(this);
    for (String contract : Environment.getInstance().getServiceFinder().resolveResources(
        ServiceFinder.CONTRACTS_PREFIX, Contract.class.getName())) {
      load(contract);
    }
  }

  /**
   * @return the default global instance, created on first request.
   */
  public static NanoServices getGlobalInstance() {
    return getGlobalInstance(null);
  }

  /**
   * @param name the instance name (null for the default one). The "tool" instance switches the
   *             environment to tool mode.
   * @return the named global instance, created on first request.
   */
  public static NanoServices getGlobalInstance(String name) {
    String key = null == name ? "" : name;
    synchronized (GLOBALS) {
      NanoServices services = GLOBALS.get(key);
      if (null == services) {
        if (TOOL.equals(key)) {
          Environment.getInstance().setMode(TOOL);
        }
        services = new NanoServices(Environment.getInstance().getMode());
        GLOBALS.put(key, services);
      }
      return services;
    }
  }

  /**
   * Starts the default instance: runs the best {@link RawCommandLineHandler} phases init, preStartup
   * and, once the instance is ready, postStarted. A phase that returns false ends the start.
   * @return the key for {@link #stopGlobalInstance(Object)}.
   */
  public static Object startGlobalInstance(Object a, Object b, String... args) {
    NanoServices services = getGlobalInstance();
    RawCommandLineHandler raw = services.lookupFirst(RawCommandLineHandler.class);
    if (null == raw || (raw.init(args) && raw.preStartup(args))) {
      services.ready = true;
      if (null != raw) {
        raw.postStarted(args);
      }
    }
    return services;
  }

  /**
   * Stops the instance returned by {@link #startGlobalInstance(Object, Object, String...)}.
   */
  public static void stopGlobalInstance(Object key) {
    synchronized (GLOBALS) {
      GLOBALS.values().removeIf(services -> services == key);
    }
    if (key instanceof NanoServices) {
      ((NanoServices) key).ready = false;
    }
  }

  public boolean isReady() {
    return ready;
  }

  public boolean isReadOnly() {
    return ready;
  }

  // Lookups

  /**
   * @return every service of the contract, best first.
   */
  public <T> List<Reference<T>> lookup(Class<T> contract) {
    List<Reference<T>> result = new ArrayList<>();
    for (Descriptor d : candidates(contract)) {
      result.add(new Ref<T>(contract, null, d));
    }
    return result;
  }

  /**
   * @return the best service of the contract with that name, or null.
   */
  public <T> T lookup(Class<T> contract, String name) {
    Descriptor d = best(contract, name);
    return null == d ? null : contract.cast(valueOf(d, contract));
  }

  /**
   * @param required whether a missing service is an error.
   * @return a reference to the best service of the contract with that name (T is the type the caller
   *         expects), or null.
   */
  @Override
  public <T> Reference<T> lookup(Class<?> contract, String name, boolean required) {
    return refOrFail(contract, best(contract, name), name, required);
  }

  /**
   * @return the best service of the contract or class (unqualified choice), or null.
   */
  public <T> T lookupFirst(Class<T> contract) {
    return lookup(contract, (String) null);
  }

  /**
   * @return a reference to the best service of the contract (unqualified choice), or null.
   */
  public <T> Reference<T> lookupFirst(Class<T> contract, boolean required) {
    return refOrFail(contract, best(contract, (String) null), null, required);
  }

  @Override
  public <T> T lookupFirst(Class<T> contract, Object context, String alias) {
    return lookup(contract, alias);
  }

  private <T> Reference<T> refOrFail(Class<?> contract, Descriptor d, String name, boolean required) {
    if (null == d) {
      if (required) {
        throw new PlatformRuntimeException("No service for " + contract.getName() + (null == name ? "" : " named " + name));
      }
      return null;
    }
    return new Ref<T>(contract, null, d);
  }

  // Registration

  /**
   * Registers an existing object as a service, ranked above the indexed ones. The same object twice
   * is registered once.
   */
  @Override
  public synchronized void register(Object service) {
    for (Descriptor d : descriptors) {
      if (d.instance == service) {
        return;
      }
    }
    Descriptor d = new Descriptor(service.getClass(), true);
    d.instance = service;
    descriptors.add(d);
  }

  @Override
  public Injector getInjector() {
    return this;
  }

  @Override
  public ServiceInfo getServiceInfo(Reference<?> ref) {
    Descriptor d = ref instanceof Ref ? ((Ref<?>) ref).descriptor() : null;
    if (null != d) {
      return d;
    }
    return new ServiceInfo() {
      @Override
      public boolean exists() {
        return false;
      }

      @Override
      public List<String> getNameAliases() {
        return Collections.emptyList();
      }
    };
  }

  /**
   * Reads the services of a contract from the index, once.
   */
  private synchronized void load(String contract) {
    if (!loadedContracts.add(contract)) {
      return;
    }
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (null == cl) {
      cl = NanoServices.class.getClassLoader();
    }
    for (String name : Environment.getInstance().getServiceFinder().resolveResources(null, contract)) {
      try {
        add(Class.forName(name, false, cl));
      } catch (ClassNotFoundException | LinkageError e) {
        // An index entry whose class is not on the class path is skipped.
      }
    }
    // Configured services (META-INF/configured-services/<contract>): one per configuration, named by it.
    for (ConfiguredService cs : ConfiguredService.find(this, contract, cl)) {
      if (isAvailable(cs.getType()) && descriptors.stream().noneMatch(d -> null != d.configured
          && d.type == cs.getType() && d.configured.getName().equals(cs.getName()))) {
        Descriptor d = new Descriptor(cs.getType(), false);
        d.configured = cs;
        d.names.add(cs.getName());
        descriptors.add(d);
      }
    }
  }

  /**
   * Adds a descriptor for a service class unless it is known, removed or unavailable.
   */
  private void add(Class<?> type) {
    for (Descriptor d : descriptors) {
      if (d.type == type && !d.registered) {
        return;
      }
    }
    if (isAvailable(type)) {
      descriptors.add(new Descriptor(type, false));
    }
  }

  /**
   * A service is absent when a system property named by its simple or full class name is "false",
   * or when an {@link AvailabilityConstraint} does not hold.
   */
  protected boolean isAvailable(Class<?> type) {
    if ("false".equals(System.getProperty(type.getSimpleName()))
        || "false".equals(System.getProperty(type.getName()))) {
      return false;
    }
    AvailabilityConstraint ac = type.getAnnotation(AvailabilityConstraint.class);
    if (null != ac) {
      for (Class<?> validation : ac.value()) {
        if (ServerRuntimeEnvValidation.class == validation && TOOL.equals(mode)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * @return the services of a contract or class, best first: the exact class, registered objects,
   *         then by rank (higher first) and class name.
   */
  private synchronized List<Descriptor> candidates(final Class<?> contract) {
    load(contract.getName());
    // A concrete @Singleton class is a service of its own, even with no contract.
    if (!contract.isInterface() && !Modifier.isAbstract(contract.getModifiers())
        && contract.isAnnotationPresent(Singleton.class)) {
      add(contract);
    }
    List<Descriptor> result = new ArrayList<>();
    for (Descriptor d : descriptors) {
      if ((contract.isAssignableFrom(d.type) || d.external.contains(contract))
          && (null == d.configured || d.configured.isAvailable())) {
        result.add(d);
      }
    }
    result.sort((d1, d2) -> {
      if ((d1.type == contract) != (d2.type == contract)) {
        return d1.type == contract ? -1 : 1;
      }
      if (d1.registered != d2.registered) {
        return d1.registered ? -1 : 1;
      }
      if (d1.rank != d2.rank) {
        return d1.rank > d2.rank ? -1 : 1;
      }
      return d1.type.getName().compareTo(d2.type.getName());
    });
    return result;
  }

  /**
   * Tries the names in order. A null or "" name is the unqualified choice: the best service with no
   * name or with "" among its names, else the best service.
   */
  private Descriptor best(Class<?> contract, String... names) {
    List<Descriptor> candidates = candidates(contract);
    for (String name : (null == names || 0 == names.length ? new String[] { null } : names)) {
      for (Descriptor d : candidates) {
        if (null == name || name.isEmpty() ? d.names.isEmpty() || d.names.contains("") : d.names.contains(name)) {
          return d;
        }
      }
      if ((null == name || name.isEmpty()) && !candidates.isEmpty()) {
        return candidates.get(0);
      }
    }
    return null;
  }

  /**
   * @return the service object, or what its {@link ContextualProvider} gives for an external contract.
   */
  private Object valueOf(Descriptor d, Class<?> contract) {
    Object o = instanceOf(d);
    if (!contract.isInstance(o) && o instanceof ContextualProvider) {
      return ((ContextualProvider<?>) o).get();
    }
    return o;
  }

  /**
   * Creates the singleton on first use. It is stored before its members are injected, so cycles
   * through references resolve.
   */
  private synchronized Object instanceOf(Descriptor d) {
    if (null == d.instance) {
      if (d.creating) {
        throw new PlatformRuntimeException("Circular construction of " + d.type.getName());
      }
      d.creating = true;
      try {
        d.instance = null == d.configured ? construct(d.type, t -> null) : d.configured.create(this);
        injectMembers(d.instance);
      } catch (RuntimeException e) {
        d.instance = null;
        throw e;
      } finally {
        d.creating = false;
      }
    }
    return d.instance;
  }

  // Injection

  @Override
  public void inject(Object target) {
    injectMembers(target);
  }

  /**
   * Creates an object of any class (see {@link #construct(Class, Function)}) and injects it. It is not
   * kept as a service.
   */
  @Override
  public <T> T inject(Object a, Object b, Class<T> type) {
    T o = type.cast(construct(type, t -> null));
    injectMembers(o);
    return o;
  }

  /**
   * Creates an object of a class with its {@link Inject} constructor of the most parameters (of two
   * with as many, the first by signature), else its no-arg constructor, even non-public. A parameter
   * gets the value the presets give for its class, else (null) the service as any injection point.
   * The members are not injected.
   */
  public Object construct(Class<?> type, Function<Class<?>, Object> presets) {
    try {
      Constructor<?> ctor = null;
      for (Constructor<?> c : type.getDeclaredConstructors()) {
        if (c.isAnnotationPresent(Inject.class) && (null == ctor || c.getParameterCount() > ctor.getParameterCount()
            || c.getParameterCount() == ctor.getParameterCount() && c.toString().compareTo(ctor.toString()) < 0)) {
          ctor = c;
        }
      }
      if (null == ctor) {
        ctor = type.getDeclaredConstructor();
      }
      ctor.setAccessible(true);
      return ctor.newInstance(valuesFor(ctor.getGenericParameterTypes(), ctor.getParameterAnnotations(),
          ctor.isAnnotationPresent(Optional.class), ctor, presets));
    } catch (InvocationTargetException e) {
      throw new PlatformRuntimeException("Cannot create " + type.getName(), e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new PlatformRuntimeException("Cannot create " + type.getName(), e);
    }
  }

  /**
   * Injects the {@link Inject} fields, then methods, of each class from the top superclass down, then
   * calls {@link PostConstruct#postConstruct()}.
   */
  private void injectMembers(Object target) {
    LinkedList<Class<?>> classes = new LinkedList<>();
    for (Class<?> c = target.getClass(); null != c && Object.class != c; c = c.getSuperclass()) {
      classes.addFirst(c);
    }
    try {
      for (Class<?> c : classes) {
        for (Field f : c.getDeclaredFields()) {
          if (f.isAnnotationPresent(Inject.class) && !Modifier.isStatic(f.getModifiers())) {
            f.setAccessible(true);
            f.set(target, valueFor(f.getGenericType(), f.getAnnotations(), false, f));
          }
        }
        for (Method m : c.getDeclaredMethods()) {
          if (m.isAnnotationPresent(Inject.class) && !Modifier.isStatic(m.getModifiers())
              && !isOverridden(m, classes.subList(classes.indexOf(c) + 1, classes.size()))) {
            boolean optional = m.isAnnotationPresent(Optional.class);
            Object[] args = valuesFor(m.getGenericParameterTypes(), m.getParameterAnnotations(), optional, m, t -> null);
            // An optional method whose service is missing is not called.
            if (!optional || !Arrays.asList(args).contains(null)) {
              m.setAccessible(true);
              m.invoke(target, args);
            }
          }
        }
      }
    } catch (InvocationTargetException e) {
      throw new PlatformRuntimeException("Cannot inject " + target.getClass().getName(), e.getCause());
    } catch (IllegalAccessException e) {
      throw new PlatformRuntimeException("Cannot inject " + target.getClass().getName(), e);
    }
    if (target instanceof PostConstruct) {
      ((PostConstruct) target).postConstruct();
    }
  }

  private static boolean isOverridden(Method m, List<Class<?>> subclasses) {
    if (Modifier.isPrivate(m.getModifiers())) {
      return false;
    }
    for (Class<?> c : subclasses) {
      try {
        c.getDeclaredMethod(m.getName(), m.getParameterTypes());
        return true;
      } catch (NoSuchMethodException e) {
        // Not overridden in this class.
      }
    }
    return false;
  }

  private Object[] valuesFor(Type[] types, Annotation[][] annos, boolean optional, Object where,
      Function<Class<?>, Object> presets) {
    Object[] values = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      values[i] = presets.apply(rawClass(types[i]));
      if (null == values[i]) {
        values[i] = valueFor(types[i], annos[i], optional, where);
      }
    }
    return values;
  }

  /**
   * The value for one injection point: {@code T}, {@code Reference<T>} (lazy),
   * {@code List<Reference<T>>} (every service, best first) or {@code Provider<T>}, chosen by the
   * point's {@link Named}/{@link NamedAlias} names in order.
   */
  private Object valueFor(Type type, Annotation[] annos, boolean optional, Object where) {
    List<String> names = new ArrayList<>();
    for (Annotation anno : annos) {
      if (anno instanceof Named) {
        names.add(((Named) anno).value());
      } else if (anno instanceof NamedAlias) {
        names.addAll(Arrays.asList(((NamedAlias) anno).value()));
      } else if (anno instanceof Optional) {
        optional = true;
      }
    }
    final String[] nameArray = names.toArray(new String[0]);
    Class<?> raw = rawClass(type);
    if (Reference.class == raw) {
      return new Ref<Object>(rawClass(argOf(type)), nameArray, null);
    }
    if (Provider.class == raw) {
      final Class<?> contract = rawClass(argOf(type));
      return (Provider<Object>) () -> {
        Descriptor d = best(contract, nameArray);
        return null == d ? null : valueOf(d, contract);
      };
    }
    if (List.class == raw && Reference.class == rawClass(argOf(type))) {
      return lookup(rawClass(argOf(argOf(type))));
    }
    Descriptor d = best(raw, nameArray);
    if (null == d) {
      if (optional) {
        return null;
      }
      throw new PlatformRuntimeException("No service for " + type.getTypeName() + " at " + where);
    }
    return valueOf(d, raw);
  }

  private static Type argOf(Type type) {
    if (!(type instanceof ParameterizedType)) {
      return Object.class;
    }
    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
    return arg instanceof WildcardType ? ((WildcardType) arg).getUpperBounds()[0] : arg;
  }

  private static Class<?> rawClass(Type type) {
    if (type instanceof ParameterizedType) {
      return (Class<?>) ((ParameterizedType) type).getRawType();
    }
    return type instanceof Class ? (Class<?>) type : Object.class;
  }

  /**
   * A service class as the runtime knows it.
   */
  private static final class Descriptor implements ServiceInfo {
    final Class<?> type;
    /** {@link Named} and {@link NamedAlias} values, in that order. */
    final List<String> names = new ArrayList<>();
    final int rank;
    final boolean registered;
    final Set<Class<?>> external = new HashSet<>();
    Object instance;
    boolean creating;
    ConfiguredService configured;

    Descriptor(Class<?> type, boolean registered) {
      this.type = type;
      this.registered = registered;
      Named named = type.getAnnotation(Named.class);
      if (null != named) {
        names.add(named.value());
      }
      NamedAlias alias = type.getAnnotation(NamedAlias.class);
      if (null != alias) {
        names.addAll(Arrays.asList(alias.value()));
      }
      ServiceRank rank = type.getAnnotation(ServiceRank.class);
      this.rank = null == rank ? DEFAULT_RANK : rank.value();
      ExternalContracts ec = type.getAnnotation(ExternalContracts.class);
      if (null != ec) {
        external.addAll(Arrays.asList(ec.value()));
      }
    }

    @Override
    public boolean exists() {
      return true;
    }

    /**
     * @return the non-empty names.
     */
    @Override
    public List<String> getNameAliases() {
      List<String> result = new ArrayList<>(names);
      for (Iterator<String> it = result.iterator(); it.hasNext();) {
        if (it.next().isEmpty()) {
          it.remove();
        }
      }
      return result;
    }
  }

  /**
   * A lazy reference: the service is chosen on first use and created by {@link #get()}.
   */
  private final class Ref<T> implements Reference<T> {
    private final Class<?> contract;
    private final String[] names;
    private Descriptor descriptor;

    Ref(Class<?> contract, String[] names, Descriptor descriptor) {
      this.contract = contract;
      this.names = names;
      this.descriptor = descriptor;
    }

    Descriptor descriptor() {
      if (null == descriptor) {
        descriptor = best(contract, names);
      }
      return descriptor;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      Descriptor d = descriptor();
      return null == d ? null : (T) valueOf(d, contract);
    }

    /**
     * @return the service's class, or null when there is none.
     */
    @Override
    public Class<?> getType() {
      Descriptor d = descriptor();
      return null == d ? null : d.type;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Ref && contract == ((Ref<?>) o).contract && null != descriptor()
          && descriptor() == ((Ref<?>) o).descriptor();
    }

    @Override
    public int hashCode() {
      return null == descriptor() ? 0 : descriptor().hashCode();
    }

    @Override
    public String toString() {
      Descriptor d = descriptor();
      return "Reference(" + (null == d ? contract.getName() + ": none" : d.type.getName()) + ")";
    }
  }
}
