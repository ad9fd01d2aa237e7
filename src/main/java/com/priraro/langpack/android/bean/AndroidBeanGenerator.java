/*
 * Builds bytecode generators that turn a resource schema's entity interface into an Android
 * variant and write the output as .class or .java files under an output directory. The constructor
 * wraps the schema in a BeanDefinition adapter. It derives the factory, Impl, Proxy and Property
 * class names from that definition and registers generators for each, plus a builder and a bean
 * interface, with the aggregate base class. Each property's getter return type is rewritten
 * through ANDROID_TYPE_MAP, so Data becomes Bdata and Reference becomes ObjectRefWrapper. Each
 * registered generator overrides addGeneratedAnnotation to do nothing. Log messages go to
 * LogMessagesSingleton.
 */
package com.priraro.langpack.android.bean;

import com.priraro.android.model.core.Bdata;
import com.priraro.android.model.core.ObjectRefWrapper;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.Data;
import com.priraro.beans.codegen.AbstractBeanCodeGenerator;
import com.priraro.beans.codegen.AbstractBeanDefinition;
import com.priraro.beans.codegen.BeanDefinition;
import com.priraro.beans.codegen.BeanPropertyDefinition;
import com.priraro.beans.codegen.BuilderCodeGenerator;
import com.priraro.beans.codegen.BuilderGeneration;
import com.priraro.beans.codegen.propertycontainer.PropertyContainerImplGenerator;
import com.priraro.beans.codegen.propertycontainer.PropertyContainerObjectFactoryGenerator;
import com.priraro.beans.codegen.propertycontainer.PropertyContainerObjectPropertyGenerator;
import com.priraro.beans.codegen.propertycontainer.PropertyContainerProxyGenerator;
import com.priraro.codegen.AggregateClassGenerator;
import com.priraro.codegen.ClassJvmType;
import com.priraro.codegen.JvmType;
import com.priraro.codegen.LogHandler;
import com.priraro.codegen.OutputHandler;
import com.priraro.common.api.Reference;
import com.priraro.controller.schema.spi.common.SimpleParameterizedType;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LogMessagesSingleton;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.beans.Equals;
import com.priraro.model.beans.ExcludeBuilderMethod;
import com.priraro.model.beans.HashCode;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.beans.SupportsReferences;
import com.priraro.model.beans.ToString;
import com.priraro.model.reflection.TypeUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class AndroidBeanGenerator extends AggregateClassGenerator {
  /**
   * File extensions that getClassFile appends to the simple class name, chosen by whether a class
   * or a source stream is opened.
   */
  private static final String CLASS_EXT = ".class";
  private static final String JAVA_EXT  = ".java";

  /**
   * Keys are platform types and values are their Android replacements; mapType looks up plain
   * classes, raw types, direct type arguments and generic array components here.
   */
  public static Map<Class<?>, Class<?>> ANDROID_TYPE_MAP = new HashMap<Class<?>, Class<?>>();
  static {
    ANDROID_TYPE_MAP.put(Data.class, Bdata.class);
    ANDROID_TYPE_MAP.put(Reference.class, ObjectRefWrapper.class);
  }
  /**
   * Static so that it can be passed to the super constructor call, which cannot refer to instance
   * fields.
   */
  private static LogHandler logHandler = new LogHandlerImpl();
  private        File       outputDir;

  public AndroidBeanGenerator (File outputDir, ResourceSchemaProvider schema) {
    super(logHandler, new OutputHandlerImpl(outputDir));
    this.outputDir = outputDir;

    // The adapter loads the entity class named by the schema and collects its properties once, and
    // every generator below reads the same definition.
    BeanDefinition definition = new BeanDefinitionResourceSchemaAdapter(schema.getAttributeSchema());
    // Internal names use '/' instead of '.', and the nested classes are built by adding a '$'
    // suffix, e.g. com/x/FooFactory gives com/x/FooFactory$Impl.
    String factoryClass = ObjectFactory.getGeneratedFactoryName(definition.getBeanClass()).replace(".", "/");
    String implClass    = factoryClass + "$" + "Impl";
    String proxyClass   = factoryClass + "$" + "Proxy";
    String propertyClass= factoryClass + "$" + "Property";

    // PropertyContainer generators
    addGenerator(new PropertyContainerImplGenerator(log, definition, factoryClass, implClass) {
      @Override
      protected void addGeneratedAnnotation() {
        // NO-OP
      }
    });

    addGenerator(new PropertyContainerProxyGenerator(log, definition, factoryClass, proxyClass) {
      @Override
      protected void addGeneratedAnnotation() {
        // NO-OP
      }
    });

    addGenerator(new PropertyContainerObjectPropertyGenerator(log, factoryClass, implClass, propertyClass) {
      @Override
      protected void addGeneratedAnnotation() {
        // NO-OP
      }
    });

    addGenerator(new PropertyContainerObjectFactoryGenerator(log, definition, factoryClass, implClass, proxyClass, propertyClass) {
      @Override
      protected void addGeneratedAnnotation() {
        // NO-OP
      }
    });

    // The adapter here always returns CLASS, so with this definition the builder generator is
    // always registered.
    if (definition.getBuilderGeneration() != BuilderGeneration.NONE) {
      addGenerator(new BuilderCodeGenerator(log, definition) {
        @Override
        protected void addGeneratedAnnotation() {
          // NO_OP
        }
      });
    }

    addGenerator(new BeanInterfaceGenerator(logHandler, definition));
  }

  /**
   * Forwards each generator log level to the matching LogMessagesSingleton method.
   */
  private static class LogHandlerImpl implements LogHandler {
    @Override
    public void info(String msg) {
      LogMessagesSingleton.get().logInfo(msg);
    }

    @Override
    public void warn(String msg) {
      LogMessagesSingleton.get().logWarning(msg);
    }

    @Override
    public void error(String msg) {
      LogMessagesSingleton.get().logError(msg);
    }
  };

  /**
   * Maps a class binary name to a file under the output directory and opens a stream on it.
   */
  private static class OutputHandlerImpl implements OutputHandler {
    private File beanOutputPath;

    private OutputHandlerImpl(File beanOutputPath) {
      this.beanOutputPath  = beanOutputPath;
    }

    public OutputStream openClassOutputStream(String classBinaryName) throws IOException {
      return new BeanClassFileObject(getClassFile(classBinaryName, CLASS_EXT).toURI(), JavaFileObject.Kind.CLASS).openOutputStream();
    }

    public OutputStream openSourceOutputStream(String classBinaryName) throws IOException {
      return new BeanClassFileObject(getClassFile(classBinaryName, JAVA_EXT).toURI(), JavaFileObject.Kind.SOURCE).openOutputStream();
    }

    /**
     * Splits the name at its last '/', e.g. "com/x/Foo$Impl" with ".class" gives the directory
     * outputDir/com/x and the file Foo$Impl.class; a name with no '/' goes straight into the
     * output directory.
     */
    private File getClassFile(String classBinaryName, String ext) {
      String packageName = null;
      String simpleClassName = null;
      File   dir = null;
      int pos = classBinaryName.lastIndexOf('/');
      if (pos > 0) {
        packageName = classBinaryName.substring(0, pos);
        simpleClassName = classBinaryName.substring(pos+1);
        dir = new File(beanOutputPath, packageName);
      } else {
        simpleClassName = classBinaryName;
        dir = beanOutputPath;
      }
      // Missing package directories are created here, before the caller opens the file.
      if (!dir.exists()) {
        dir.mkdirs();
      }
      File result = new File(dir, simpleClassName+ext);
      return result;
    }

    private class BeanClassFileObject extends SimpleJavaFileObject {
      protected BeanClassFileObject(URI uri, Kind kind) {
        super(uri, kind);
      }
      /**
       * Creates the file if it is absent and then opens a FileOutputStream, which truncates any
       * earlier content; the caller owns the returned stream and must close it. An IOException is
       * logged and rethrown.
       */
      public OutputStream openOutputStream() throws IOException {
        OutputStream result = null;
        try {
          File f = new File(uri);
          if (!f.exists()) {
            f.createNewFile();
          }
          result = new FileOutputStream(f);
          return result;
        } catch (IOException ex) {
          logHandler.error(ex.getMessage());
          throw ex;
        }
      }
    }
  }

  /**
   * Emits the bean interface itself: one abstract getter per property, and one abstract setter for
   * each property that has a setter.
   */
  private class BeanInterfaceGenerator extends AbstractBeanCodeGenerator {
    public BeanInterfaceGenerator(LogHandler log, BeanDefinition definition) {
      super(log, definition);
    }

    protected void beginClassDeclaration(ClassWriter cw) {
      // Java 6 class version, public abstract interface, Object as the superclass, and
      // super-interfaces as filtered by the definition.
      cw.visit(Opcodes.V1_6, Opcodes.ACC_PUBLIC + Opcodes.ACC_ABSTRACT + Opcodes.ACC_INTERFACE, getGeneratedClassName(), null, OBJECT_CLASS, definition.getInterfaces());
      addGeneratedAnnotation();
    }

    /**
     * Interfaces have no constructors, so nothing is emitted here.
     */
    protected void defineConstructors(ClassWriter cw) {
      // we only define methods
    }

    protected void defineMethods(ClassWriter cw) {
      for (BeanPropertyDefinition property : definition.getProperties()) {
        // The descriptor uses the mapped type, e.g. a String property gives
        // "()Ljava/lang/String;". A generic signature is added only when the type has one, such as
        // List<Bdata>.
        String getMethodDescriptor = "()" + property.getType().getDescriptor();
        String getMethodSignature = null;
        if (property.getType().hasSignature()) {
          getMethodSignature = "()" + property.getType().getSignature();
        }

        // The getter keeps the original method's name, while the setter name below is derived from
        // the property name.
        cw.visitMethod(Opcodes.ACC_PUBLIC + Opcodes.ACC_ABSTRACT, property.getMethodName(), getMethodDescriptor, getMethodSignature, null);

        if (property.hasSetter()) {
          // The setter takes the property type and returns void, e.g. "(I)V" for an int property.
          String setMethodDescriptor = "(" + property.getType().getDescriptor() + ")V";
          String setMethodSignature = null;
          if (property.getType().hasSignature()) {
            setMethodSignature = "(" + property.getType().getSignature() + ")V";
          }

          cw.visitMethod(Opcodes.ACC_PUBLIC + Opcodes.ACC_ABSTRACT, TypeUtilities.getBeanSetterName(property.getName()), setMethodDescriptor, setMethodSignature, null);
        }
      }
    }

    @Override
    protected void addGeneratedAnnotation() {
      // NO-OP
    }

    /**
     * The interface takes the entity class's own internal name, e.g. com.x.Foo becomes com/x/Foo.
     */
    public String getGeneratedClassName() {
      return definition.getBeanClass().replace(".", "/");
    }
  }

  /**
   * Presents an attribute schema's entity class and its ObjectFactory as a BeanDefinition for the
   * generators above.
   */
  private class BeanDefinitionResourceSchemaAdapter extends AbstractBeanDefinition {
    private final AttributeSchema            schema;
    private final Class<?                  > beanInterface;
    private final ObjectFactory<?          > factory;
    private final Collection<BeanPropertyDefinition> properties;

    private BeanDefinitionResourceSchemaAdapter(AttributeSchema schema) {
      this.schema = schema;
      // The assert is checked only when assertions are enabled.
      this.beanInterface = LangPackUtils.classForName(schema.getEntityClass());
      assert (null != beanInterface);
      this.factory = ObjectFactory.get(beanInterface);
      this.properties = new LinkedList<BeanPropertyDefinition>();
      // A property whose definition throws while it is being built is printed and skipped, so the
      // bean can end up with fewer properties than the factory lists.
      for (ObjectProperty property : factory.getProperties()) {
        try {
          properties.add(new DefaultBeanPropertyDefinition(property));
        } catch (Exception mx) {
          mx.printStackTrace();
        }
      }
    }

    public String getBeanClass() {
      return beanInterface.getName().replace(".", "/");
    }

    public String getFriendlyName() {
      return beanInterface.getName();
    }

    public String getSimpleName() {
      return beanInterface.getSimpleName();
    }

    public String getShortName() {
      return schema.getType();
    }

    public String getDescription() {
      return factory.getDescription();
    }

    public String getBaseClass() {
      // Gives "java/lang/Object".
      return Object.class.getCanonicalName().replace(".", "/");
    }

    /**
     * Keeps only the super-interfaces that have an ObjectFactory or that are Serializable, in
     * declaration order; all others are dropped from the generated interface.
     */
    public String[] getInterfaces() {
      Class<?>[] ifs    = beanInterface.getInterfaces();
      List<String> result = new LinkedList<String>();
      for (int i = 0; i < ifs.length; i++) {
        if (null != ObjectFactory.tryGet(ifs[i]) || Serializable.class.equals(ifs[i])) {
          result.add(ifs[i].getName().replace(".", "/"));
        }
      }
      return result.toArray(new String[0]);
    }

    /**
     * The answers from here down are fixed: the bean is never remote, and builders are always
     * generated as public classes.
     */
    public boolean isRemote() {
      return false;
    }

    public boolean isSerializable() {
      return Serializable.class.isAssignableFrom(beanInterface);
    }

    public BuilderGeneration getBuilderGeneration() {
      return BuilderGeneration.CLASS;
    }

    public boolean isBuilderPublic() {
      return true;
    }

    public Collection<BeanPropertyDefinition> getProperties() {
      return properties;
    }
  }

  /**
   * Wraps one ObjectProperty. Its JVM type is computed once, from the getter's generic return type
   * after Android mapping.
   */
  private class DefaultBeanPropertyDefinition implements BeanPropertyDefinition {
    private final Method         getterMethod;
    private final JvmType        type;
    private final ObjectProperty property;

    private DefaultBeanPropertyDefinition(ObjectProperty property){
      this.property = property;
      this.getterMethod = property.getGetMethodBinding();
      type = new ClassJvmType(mapType(getterMethod.getGenericReturnType()));
    }

    /**
     * Replacement goes one level deep: List<Data> becomes List<Bdata>, but a type argument that is
     * itself parameterized is kept as it is.
     */
    private Type mapType(Type type) {
      if (type instanceof Class<?>) {
        Class clazz = ANDROID_TYPE_MAP.get((Class<?>)type);
        return null != clazz ? clazz : type;
      } else if (type instanceof ParameterizedType) {
        ParameterizedType parameterizedType = (ParameterizedType) type;
        // The raw type is replaced as well when it is mapped, and it stays null otherwise.
        Class newRawType = ANDROID_TYPE_MAP.get(parameterizedType.getRawType());
        Type[] newActualTypeArguments = new Type[parameterizedType.getActualTypeArguments().length];
        boolean typeChanged = false;
        for (int i = 0; i < parameterizedType.getActualTypeArguments().length; i++) {
          Class clazz = ANDROID_TYPE_MAP.get(parameterizedType.getActualTypeArguments()[i]);
          if (null != clazz) {
            newActualTypeArguments[i] = clazz;
            typeChanged = true;
          } else {
            newActualTypeArguments[i] = parameterizedType.getActualTypeArguments()[i];
          }
        }
        // The original object is returned when nothing matched; otherwise a new type is built that
        // keeps the owner type.
        return (newRawType == null && !typeChanged) ? parameterizedType : new SimpleParameterizedType(null != newRawType ? newRawType : (Class)parameterizedType.getRawType(), parameterizedType.getOwnerType(), newActualTypeArguments);
      } else if (type instanceof GenericArrayType) {
        GenericArrayType genericArrayType = (GenericArrayType)type;
        // The component is looked up as a whole, and the array type is rebuilt only when that
        // component has a mapping.
        Class newComponentType = ANDROID_TYPE_MAP.get(genericArrayType.getGenericComponentType());
        return null == newComponentType ? type : new SimpleGenericArrayType(newComponentType);
      } else {
        // Type variables, wildcards and other types pass through unchanged.
        return type;
      }
    }

    public String getName() {
      return property.getName();
    }

    public String getMethodName() {
      return getterMethod.getName();
    }

    /**
     * A property counts as writable exactly when its ObjectProperty has a set-method binding.
     */
    public boolean hasSetter() {
      return property.getSetMethodBinding() != null;
    }

    public JvmType getType() {
      return type;
    }

    public String getDescription() {
      return property.getDescription();
    }

    /**
     * These flags come from annotations on the original getter method, not on the mapped type.
     */
    public boolean isReferenceProperty() {

      return getterMethod.getAnnotation(SupportsReferences.class) != null;
    }

    public boolean isEqualsProperty() {

      return getterMethod.getAnnotation(Equals.class) != null;
    }

    public boolean isHashcodeProperty() {

      return getterMethod.getAnnotation(HashCode.class) != null;
    }

    public boolean isToStringProperty() {

      return getterMethod.getAnnotation(ToString.class) != null;
    }

    public boolean isExcludedBuilderProperty() {

      return getterMethod.getAnnotation(ExcludeBuilderMethod.class) != null;
    }
  }
}
