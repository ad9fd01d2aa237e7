package com.priraro.model.beans;

import com.priraro.model.reflection.Type;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Creates beans and describes their properties. Each bean interface has one factory, generated next
 * to it (see {@link #getGeneratedFactoryName(String)}) and annotated {@link BeanFactory}.
 *
 * @param <T> the bean type
 */
public abstract class ObjectFactory<T> {
  /**
   * Suffix put between the bean name and the hash of the generated factory name.
   */
  private static final String FACTORY_SUFFIX = "Factory_";

  /**
   * Factories by bean class; NONE marks a class known to have no factory.
   */
  private static final ConcurrentMap<Class<?>, ObjectFactory<?>> FACTORIES = new ConcurrentHashMap<Class<?>, ObjectFactory<?>>();
  private static final ObjectFactory<?> NONE = new ObjectFactory<Object>() {
    public Type<Object> getType() { return null; }
    public Object create() { return null; }
    public String getDescription() { return null; }
    public Collection<ObjectProperty> getProperties() { return null; }
    public ObjectProperty getProperty(String name) { return null; }
    public boolean hasProperty(String name) { return false; }
  };

  /**
   * Gives the name of the factory generated for a bean, e.g. <code>a.b.PersonFactory_&lt;sha1&gt;</code>.
   *
   * @param beanClass the bean class name, dotted or in JVM (slash) form
   * @return the dotted factory class name
   */
  public static String getGeneratedFactoryName(String beanClass) {
    String name = beanClass.replace('/', '.');
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      StringBuilder hash = new StringBuilder();
      for (byte b : md.digest(name.getBytes(StandardCharsets.UTF_8))) {
        hash.append(String.format("%02x", b));
      }
      return name + FACTORY_SUFFIX + hash;
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public static <T> ObjectFactory<T> get(Class<T> beanClass) {
    ObjectFactory<T> result = tryGet(beanClass);
    if (result == null) {
      throw new IllegalArgumentException("No ObjectFactory found for " + beanClass);
    }
    return result;
  }

  public static <T> ObjectFactory<T> get(Type<T> beanType) {
    return get(beanType.getUnderlyingType());
  }

  /**
   * @param instance a bean created by a factory (or a proxy of one)
   * @return the factory of the instance's bean type
   */
  public static <T> ObjectFactory<T> get(T instance) {
    ObjectFactory<T> result = tryGet(instance);
    if (result == null) {
      throw new IllegalArgumentException("No ObjectFactory found for an instance of " +
          (instance == null ? null : instance.getClass()));
    }
    return result;
  }

  /**
   * @return the factory for the bean class (or for the bean of a generated implementation class),
   * or null if there is none
   */
  @SuppressWarnings("unchecked")
  public static <T> ObjectFactory<T> tryGet(Class<T> beanClass) {
    if (beanClass == null) {
      return null;
    }
    ObjectFactory<?> result = FACTORIES.get(beanClass);
    if (result == null) {
      BeanImplementation impl = beanClass.getAnnotation(BeanImplementation.class);
      result = impl != null ? tryGet(impl.value()) : find(beanClass);
      if (result == null) {
        result = NONE;
      }
      ObjectFactory<?> previous = FACTORIES.putIfAbsent(beanClass, result);
      if (previous != null) {
        result = previous;
      }
    }
    return result == NONE ? null : (ObjectFactory<T>) result;
  }

  /**
   * @return the factory of the instance's bean type, or null if the instance is not a bean
   */
  @SuppressWarnings("unchecked")
  public static <T> ObjectFactory<T> tryGet(T instance) {
    if (instance == null) {
      return null;
    }
    Class<?> cls = instance.getClass();
    ObjectFactory<?> result = tryGet(cls);
    if (result == null) {
      for (Class<?> iface : cls.getInterfaces()) {
        result = tryGet(iface);
        if (result != null) {
          break;
        }
      }
    }
    return (ObjectFactory<T>) result;
  }

  /**
   * Loads the generated factory by its name, else the factory in source form next to the bean
   * (<code>&lt;Bean&gt;Factory_*</code> with a matching {@link BeanFactory}).
   */
  private static ObjectFactory<?> find(Class<?> beanClass) {
    ClassLoader loader = beanClass.getClassLoader();
    if (!beanClass.isInterface() || loader == null) {
      return null;
    }
    Class<?> factoryClass;
    try {
      factoryClass = Class.forName(getGeneratedFactoryName(beanClass.getName()), true, loader);
    } catch (ClassNotFoundException e) {
      factoryClass = findInPackage(beanClass, loader);
    }
    if (factoryClass == null) {
      return null;
    }
    BeanFactory beanFactory = factoryClass.getAnnotation(BeanFactory.class);
    if (beanFactory == null || beanFactory.value() != beanClass || !ObjectFactory.class.isAssignableFrom(factoryClass)) {
      return null;
    }
    try {
      Constructor<?> ctor = factoryClass.getDeclaredConstructor();
      ctor.setAccessible(true);
      return (ObjectFactory<?>) ctor.newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Can't create the ObjectFactory " + factoryClass.getName(), e);
    }
  }

  private static Class<?> findInPackage(Class<?> beanClass, ClassLoader loader) {
    String name = beanClass.getName();
    int dot = name.lastIndexOf('.');
    String dir = dot < 0 ? "" : name.substring(0, dot).replace('.', '/');
    String prefix = name.substring(dot + 1) + FACTORY_SUFFIX;
    try {
      Enumeration<URL> urls = loader.getResources(dir);
      while (urls.hasMoreElements()) {
        URL url = urls.nextElement();
        if ("file".equals(url.getProtocol())) {
          String[] files = new File(url.toURI()).list();
          for (String file : files == null ? new String[0] : files) {
            Class<?> found = factoryClassOf(file, prefix, beanClass, loader);
            if (found != null) {
              return found;
            }
          }
        } else if ("jar".equals(url.getProtocol())) {
          JarURLConnection connection = (JarURLConnection) url.openConnection();
          connection.setUseCaches(false);
          try (JarFile jar = connection.getJarFile()) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
              String entry = entries.nextElement().getName();
              if (entry.startsWith(dir + "/") && entry.indexOf('/', dir.length() + 1) < 0) {
                Class<?> found = factoryClassOf(entry.substring(dir.length() + 1), prefix, beanClass, loader);
                if (found != null) {
                  return found;
                }
              }
            }
          }
        }
      }
    } catch (IOException | java.net.URISyntaxException e) {
      return null;
    }
    return null;
  }

  private static Class<?> factoryClassOf(String file, String prefix, Class<?> beanClass, ClassLoader loader) {
    if (!file.startsWith(prefix) || !file.endsWith(".class") || file.indexOf('$') >= 0) {
      return null;
    }
    String pkg = beanClass.getPackage() == null ? "" : beanClass.getPackage().getName() + ".";
    try {
      Class<?> cls = Class.forName(pkg + file.substring(0, file.length() - ".class".length()), false, loader);
      BeanFactory beanFactory = cls.getAnnotation(BeanFactory.class);
      return beanFactory != null && beanFactory.value() == beanClass ? cls : null;
    } catch (ClassNotFoundException | LinkageError e) {
      return null;
    }
  }

  public abstract Type<T> getType();

  /**
   * @return a new bean whose properties hold their default values
   */
  public abstract T create();

  public abstract String getDescription();

  /**
   * @return the properties in their declared order
   */
  public abstract Collection<ObjectProperty> getProperties();

  /**
   * @throws IllegalArgumentException if there is no such property
   */
  public abstract ObjectProperty getProperty(String name);

  public abstract boolean hasProperty(String name);

  /**
   * @return true if {@link #createProxy(ObjectProxyCallback)} is supported
   */
  public boolean supportsProxies() {
    return false;
  }

  /**
   * @return a bean whose getters report to the callback instead of returning stored values
   */
  public T createProxy(ObjectProxyCallback callback) {
    throw new UnsupportedOperationException("Proxies are not supported by " + getClass().getName());
  }

  /**
   * @throws IllegalArgumentException if the argument is not a proxy of this factory
   */
  public ObjectProxyCallback getProxyCallback(T proxy) {
    throw new IllegalArgumentException("Argument is not a proxy");
  }

  public void setValue(T instance, String propertyName, Object value) {
    getProperty(propertyName).set(instance, value);
  }
}
