package com.priraro.model.api.common;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.config.common.ProviderHelper;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceNodeWriteable;

import java.lang.reflect.Constructor;
import java.util.Collection;

/**
 * Reflection helpers shared with EntityFactory. Every newInstance variant resolves the "Impl"
 * class of the given name before constructing it.
 */
public class NodeFactory {

  //--------------------------------------------------------------------
  // ResourceNode Factory Methods
  //--------------------------------------------------------------------

  /**
   * Creates a new {@code ResourceNode} object using the no-argument constructor of the
   * implementation class of {@code nodeClazz}.
   *
   * @param nodeClazz
   *          {@code ResourceNode} class to be created.
   * @return a {@code ResourceNode} that represents the given {@code ResourceNode}
   */
  public static <T extends ResourceNode> T createNode(Class<?> nodeClazz) {
    return (T) newInstance(nodeClazz.getName());
  }

  /**
   * Creates a copy of the specified {@code ResourceNode} object.
   *
   * @param <T>          Generic type of {@code ResourceNode}
   *
   * @param toCopy {@code ResourceNode} object to be copied
   * @return Copy of {@code ResourceNode} object
   */
  public static <T extends ResourceNode> T copyNode(ResourceNode toCopy) {
    String entityClassName = toCopy.getAttributeContainer().getAttributeSchema().getEntityClass();
    return newInstance(entityClassName, ResourceNode.class, toCopy);
  }

  /**
   * Creates a copy of the specified {@code ResourceNode} object with only the attributes
   * set which are specified in the {@code attributeSet} parameter.
   * @param toCopy {@code ResourceNode} object to be copied
   * @param attributeSet Collection of attribute names that needs to be part of the copy
   *
   * @return Copy of {@code ResourceNode} object
   */
  public static <T extends ResourceNode> T copyNode(ResourceNode toCopy, Collection<String> attributeSet) {
    String entityClassName = toCopy.getAttributeContainer().getAttributeSchema().getEntityClass();
    Class<?>[] types = { forName(entityClassName, false),
      Collection.class };
    return newInstance(entityClassName, types, toCopy, attributeSet);
  }
  
  /**
   * Returns a new ResourceNode implementation of the specified class, created with the argument node.
   * The specified class needs a public constructor which takes a single ResourceNode argument.
   *
   * @param entityClazz The ResourceNode class whose implementation is instantiated
   * @param toCopy node to use to instantiate
   */
  public static <T extends ResourceNodeWriteable> T createNodeFromNode(
    Class<? extends ResourceNode> entityClazz, ResourceNode toCopy) {
    String entityClassName = entityClazz.getName();
    return newInstance(entityClassName, ResourceNode.class, toCopy);
  }

  /**
   * Returns the type name of the model class.
   *
   * @param nodeClass Class to get the type name from.
   * @return The type name of the given model class.
   */
  public static String getNodeTypeForClass(Class<? extends ResourceNode> nodeClass) {
    return ProviderHelper.getInstance().nameOf(nodeClass);
  }

  // --------------------------------------------------------------------------------------------
  // Helpers
  // --------------------------------------------------------------------------------------------

  protected static <T> T newInstance(String className) {
    try {
      return (T) implForName(className).newInstance();
    } catch (Exception e) {
      // Class.newInstance passes on whatever the no-argument constructor throws, checked
      // exceptions included, without wrapping. Runtime exceptions are rethrown as-is, and checked
      // ones are wrapped in PlatformRuntimeException.
      throw (RuntimeException.class.isInstance(e)) ? RuntimeException.class.cast(e) : new PlatformRuntimeException(e);
    }
  }
  
  protected static <T> T newInstance(String className, String magnetUriString) {
    try {
      Class<?> clazz = implForName(className);
      Constructor<?> constructor = clazz.getConstructor(String.class);
      return (T)constructor.newInstance(magnetUriString);
    } catch (Exception e) {
      throw (RuntimeException.class.isInstance(e)) ? RuntimeException.class.cast(e) : new PlatformRuntimeException(e);
    }
  }

  protected static <T> T newInstance(String className, Class<?>[] argTypes, Object... args) {
    try {
      Class<?> clazz = implForName(className);
      // Only public constructors whose declared parameter types equal argTypes exactly are found.
      // An exception thrown by the constructor arrives as InvocationTargetException and is then
      // wrapped again in PlatformRuntimeException.
      Constructor<?> constructor = clazz.getConstructor(argTypes);
      return (T)constructor.newInstance((Object[])args);
    } catch (Exception e) {
      throw (RuntimeException.class.isInstance(e)) ? RuntimeException.class.cast(e) : new PlatformRuntimeException(e);
    }
  }
  
  protected static <T> T newInstance(String className, Class<?> argType, Object arg) {
    try {
      Class<?> clazz = implForName(className);
      Constructor<?> constructor = clazz.getConstructor(argType);
      return (T)constructor.newInstance(arg);
    } catch (Exception e) {
      throw (RuntimeException.class.isInstance(e)) ? RuntimeException.class.cast(e) : new PlatformRuntimeException(e);
    }
  }

  private static Class<?> implForName(String className) {
    return forName(className, true);
  }
  
  /**
   * With {@code append}, maps a class name to its "Impl" class, dropping a "Writeable" suffix
   * first; otherwise loads the class name unchanged.
   */
  protected static Class<?> forName(String className, boolean append) {
    String name;
    if (append) {
      // indexOf finds the first "Writeable", and everything from there on is dropped:
      // "a.OrderWriteable" becomes "a.OrderImpl". A name without it simply gains "Impl".
      int pos = (append ?  className.indexOf("Writeable") : -1);
      name = (pos < 0 ? className : className.substring(0,pos)) + "Impl";
    } else {
      int pos = (append ?  className.indexOf("Impl") : -1);
      name = (pos < 0 ? className : className.substring(0,pos)) + "";
    }
    return classForName(name);
  }
  
  protected static Class<?> classForName(String className) {
    try {
      // A missing class is wrapped in PlatformRuntimeException. Errors such as a failing static
      // initializer are not caught.
      return Class.forName(className);
    } catch (Exception e) {
      throw new PlatformRuntimeException(e);
    }
  }
}
