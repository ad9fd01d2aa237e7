/*
 * Turns a @Bean interface seen during annotation processing into bean meta-data and hands it to
 * ServerBeanCodeGenerator, which writes the generated classes through the processor's Filer.
 * generate first rejects anything that isn't an interface and skips beans that already have a
 * @BeanFactory type, then builds an ElementBeanDefinition. That definition's constructor scans the
 * interface's abstract methods into getter/setter properties, each typed by a MirrorJvmType.
 * MirrorJvmType turns a compile-time TypeMirror into a JVM descriptor, a generic signature, a
 * value kind and a source spelling, so the generator never needs the bean's class loaded. All
 * diagnostics go to the compiler's Messager, attached to the bean element.
 */
package com.priraro.core.apt;

import com.priraro.beans.codegen.AbstractBeanDefinition;
import com.priraro.beans.codegen.BeanPropertyDefinition;
import com.priraro.beans.codegen.BuilderGeneration;
import com.priraro.beans.codegen.propertycontainer.ServerBeanCodeGenerator;
import com.priraro.codegen.ImportManager;
import com.priraro.common.api.Description;
import com.priraro.codegen.JvmType;
import com.priraro.codegen.JvmTypeKind;
import com.priraro.codegen.LogHandler;
import com.priraro.codegen.OutputHandler;
import com.priraro.model.beans.Bean;
import com.priraro.model.beans.BeanFactory;
import com.priraro.model.beans.Equals;
import com.priraro.model.beans.ExcludeBuilderMethod;
import com.priraro.model.beans.HashCode;
import com.priraro.model.beans.IgnoreMethod;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.SupportsReferences;
import com.priraro.model.beans.ToString;
import com.priraro.model.reflection.TypeUtilities;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.processing.ProcessingEnvironment;
import javax.inject.Named;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.type.TypeVariable;
import javax.lang.model.type.WildcardType;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

/**
 * The bean part of annotation processing: runs {@link ServerBeanCodeGenerator} for an interface
 * annotated {@link Bean}, writing the classes through the processor's Filer.
 */
public final class BeanCodeGeneration {

  /**
   * Holds only static helpers and nested types, so it is never instantiated.
   */
  private BeanCodeGeneration() {
  }

  /**
   * Generates the factory, implementation, proxy, property, builder and (for remote beans) schema
   * provider classes of the bean. A bean whose factory already exists (e.g. committed in source
   * form) is skipped.
   *
   * @return true if classes were generated
   */
  public static boolean generate(final ProcessingEnvironment env, final TypeElement bean) {
    // Reports through the Messager with the bean as the element, so messages point at the
    // interface and an ERROR makes the compilation fail.
    final LogHandler log = new LogHandler() {
      public void info(String message) {
        env.getMessager().printMessage(Diagnostic.Kind.NOTE, message, bean);
      }

      public void warn(String message) {
        env.getMessager().printMessage(Diagnostic.Kind.WARNING, message, bean);
      }

      public void error(String message) {
        env.getMessager().printMessage(Diagnostic.Kind.ERROR, message, bean);
      }
    };
    // Properties are read from interface methods only, so classes, enums and other kinds are
    // reported as errors and produce nothing.
    if (bean.getKind() != ElementKind.INTERFACE) {
      log.error("@Bean is only supported on interfaces: " + bean.getQualifiedName());
      return false;
    }
    // A bean with its own factory is skipped without any message, and false tells the caller
    // nothing was written.
    if (hasFactory(env, bean)) {
      return false;
    }
    // The generator names outputs in internal form with '/' separators, while the Filer wants
    // dotted names, so "a/b/Foo" becomes "a.b.Foo"; '$' of nested names is left as is.
    OutputHandler output = new OutputHandler() {
      public OutputStream openClassOutputStream(String name) throws IOException {
        return env.getFiler().createClassFile(name.replace('/', '.'), bean).openOutputStream();
      }

      public OutputStream openSourceOutputStream(String name) throws IOException {
        return env.getFiler().createSourceFile(name.replace('/', '.'), bean).openOutputStream();
      }
    };
    try {
      // The definition's constructor may already have logged errors for bad setters or stray
      // methods; generation still runs afterwards. An IOException, for example the Filer refusing
      // to create the same file twice, is reported and turns the result into false.
      new ServerBeanCodeGenerator(log, output, new ElementBeanDefinition(env, bean, log)).generateClasses();
      return true;
    } catch (IOException e) {
      log.error("Can't generate the classes of bean " + bean.getQualifiedName() + ": " + e);
      return false;
    }
  }

  /**
   * @return true if a type in the bean's package, other than the generated factory of an earlier
   * build, is annotated @BeanFactory(bean)
   */
  private static boolean hasFactory(ProcessingEnvironment env, TypeElement bean) {
    // Only top-level types of the bean's package are scanned, since typesIn over the package's
    // enclosed elements yields no nested types.
    String generated = ObjectFactory.getGeneratedFactoryName(binaryName(env.getElementUtils(), bean));
    for (TypeElement type : ElementFilter.typesIn(env.getElementUtils().getPackageOf(bean).getEnclosedElements())) {
      if (env.getElementUtils().getBinaryName(type).contentEquals(generated)) {
        continue;
      }
      // Found by qualified name, and every member value is checked, so any member of @BeanFactory
      // that holds the bean type as a class value counts as a match.
      AnnotationMirror mirror = ServicesAnnotationProcessor.mirrorOf(type, BeanFactory.class.getName());
      if (mirror != null) {
        for (AnnotationValue value : mirror.getElementValues().values()) {
          if (value.getValue() instanceof TypeMirror
              && env.getTypeUtils().isSameType((TypeMirror) value.getValue(), bean.asType())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Gives the internal form: the dots of the binary name become slashes, so nested type
   * Outer$Inner in package a.b gives "a/b/Outer$Inner".
   */
  private static String binaryName(Elements elements, TypeElement type) {
    return elements.getBinaryName(type).toString().replace('.', '/');
  }

  /**
   * @return the @Description value, else the doc comment up to its first block tag, or null
   */
  private static String description(Elements elements, Element element) {
    Description description = element.getAnnotation(Description.class);
    if (description != null) {
      return description.value();
    }
    String doc = elements.getDocComment(element);
    if (doc == null) {
      return null;
    }
    // The regex cuts at the first '@' that starts the comment or follows a newline and optional
    // whitespace, and whitespace runs then collapse to one space; " Does x.\n  @return y" gives
    // "Does x.". Inline tags such as {@link X} don't start a line, so they stay in the text.
    String text = doc.split("(^|\n)\\s*@", 2)[0].replaceAll("\\s+", " ").trim();
    return text.isEmpty() ? null : text;
  }

  /**
   * Bean meta-data read from the interface element: one property per getter (sorted by name),
   * with a setter when the interface declares one.
   */
  private static class ElementBeanDefinition extends AbstractBeanDefinition {
    /**
     * Everything here is computed once in the constructor; the getters only read these fields or
     * the annotations.
     */
    private final Elements elements;
    private final TypeElement bean;
    private final Bean annotation;
    private final boolean serializable;
    private final List<BeanPropertyDefinition> properties = new ArrayList<BeanPropertyDefinition>();

    ElementBeanDefinition(ProcessingEnvironment env, TypeElement bean, LogHandler log) {
      this.elements = env.getElementUtils();
      this.bean = bean;
      this.annotation = bean.getAnnotation(Bean.class);
      Types types = env.getTypeUtils();
      // True when the interface is assignable to Serializable, so a bean extending Serializable
      // directly or through another interface is serializable.
      this.serializable = types.isAssignable(bean.asType(),
          elements.getTypeElement(Serializable.class.getName()).asType());

      // The TreeMap keeps properties sorted by their decapitalized names, which fixes the order in
      // which getProperties returns them. Methods that aren't getters are kept by simple name in
      // others, so that setters can be paired with their getters below.
      Map<String, ExecutableElement> getters = new TreeMap<String, ExecutableElement>();
      Map<String, ExecutableElement> others = new HashMap<String, ExecutableElement>();
      for (ExecutableElement method : ElementFilter.methodsIn(elements.getAllMembers(bean))) {
        // Default and static interface methods aren't abstract and are skipped, as are methods
        // marked @IgnoreMethod; only abstract methods take part.
        if (!method.getModifiers().contains(Modifier.ABSTRACT) || method.getAnnotation(IgnoreMethod.class) != null) {
          continue;
        }
        String name = method.getSimpleName().toString();
        String property = null;
        if (method.getParameters().isEmpty()) {
          // A getter has no parameters and is either "get" plus at least one character with a
          // non-void return, or "is" plus at least one character returning primitive boolean; a
          // Boolean-returning isX, or a method named just "get" or "is", ends up in others.
          if (name.startsWith("get") && name.length() > 3 && method.getReturnType().getKind() != TypeKind.VOID) {
            property = name.substring(3);
          } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType().getKind() == TypeKind.BOOLEAN) {
            property = name.substring(2);
          }
        }
        if (property != null) {
          // getName yields the key "name"; if two getters map to the same key, the later one
          // replaces the earlier.
          getters.put(decapitalize(property), method);
        } else {
          others.put(name, method);
        }
      }
      for (Map.Entry<String, ExecutableElement> getter : getters.entrySet()) {
        // Removing the setter from others is what keeps it from being reported as a stray method
        // by the loop at the end.
        ExecutableElement setter = others.remove(TypeUtilities.getBeanSetterName(getter.getKey()));
        TypeMirror type = getter.getValue().getReturnType();
        // The setter must take exactly one parameter of the getter's return type and return void.
        // Otherwise an error is logged, and the property is still added, but as read-only.
        if (setter != null && (setter.getParameters().size() != 1
            || setter.getReturnType().getKind() != TypeKind.VOID
            || !types.isSameType(setter.getParameters().get(0).asType(), type))) {
          log.error(bean.getQualifiedName() + ": " + setter.getSimpleName() + " doesn't match the property " + getter.getKey());
          setter = null;
        }
        properties.add(new ElementPropertyDefinition(getter.getKey(), getter.getValue(), setter != null,
            new MirrorJvmType(types, elements, type), description(elements, getter.getValue())));
      }
      // What is left is every abstract method that is neither a getter nor a paired setter, for
      // example a setter without a getter or a method with parameters; each one is reported as an
      // error.
      for (ExecutableElement other : others.values()) {
        log.error(bean.getQualifiedName() + ": " + other.getSimpleName() + " is not a bean property method");
      }
    }

    /**
     * Follows the JavaBeans rule that "URL" stays "URL" because its first two letters are upper
     * case, while "Name" gives "name" and "X" gives "x". The argument always has at least one
     * character, because the getter test demands one after the prefix.
     */
    private static String decapitalize(String name) {
      if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) && Character.isUpperCase(name.charAt(0))) {
        return name;
      }
      return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Internal form with slashes, built by binaryName.
     */
    public String getBeanClass() {
      return binaryName(elements, bean);
    }

    public String getFriendlyName() {
      return bean.getQualifiedName().toString();
    }

    public String getSimpleName() {
      return bean.getSimpleName().toString();
    }

    /**
     * The @Named value, else the simple name in lower case with '-' between words
     * (<code>BeanType</code> gives <code>bean-type</code>).
     */
    public String getShortName() {
      Named named = bean.getAnnotation(Named.class);
      if (named != null && !named.value().isEmpty()) {
        return named.value();
      }
      // A hyphen goes only where a lower-case letter or digit is followed by a capital, so
      // "BeanType" gives "bean-type" but "HTTPServer" gives "httpserver". An empty @Named value
      // falls through to this rule.
      return getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase();
    }

    public String getDescription() {
      return description(elements, bean);
    }

    public String getBaseClass() {
      // Reading a Class-valued annotation member can throw MirroredTypeException when no Class
      // object is available at compile time. The catch then takes the type mirror carried by the
      // exception and converts it to the same internal form.
      try {
        return annotation.baseType().getName().replace('.', '/');
      } catch (MirroredTypeException e) {
        TypeMirror base = e.getTypeMirror();
        return binaryName(elements, (TypeElement) ((DeclaredType) base).asElement());
      }
    }

    /**
     * Only the directly extended interfaces are included, in declaration order and internal form.
     */
    public String[] getInterfaces() {
      List<String> result = new ArrayList<String>();
      for (TypeMirror iface : bean.getInterfaces()) {
        result.add(binaryName(elements, (TypeElement) ((DeclaredType) iface).asElement()));
      }
      return result.toArray(new String[0]);
    }

    @Override
    public String getBuilderClass() {
      // An empty name keeps the default builder class from the superclass. A name without a dot is
      // placed in the bean's package, so "FooBuilder" in package a.b becomes "a/b/FooBuilder". A
      // name containing a dot is taken as fully qualified.
      String name = annotation.builderClassName();
      if (name.isEmpty()) {
        return super.getBuilderClass();
      }
      if (name.indexOf('.') < 0) {
        name = elements.getPackageOf(bean).getQualifiedName() + "." + name;
      }
      return name.replace('.', '/');
    }

    public boolean isRemote() {
      return annotation.remote();
    }

    public boolean isSerializable() {
      return serializable;
    }

    public BuilderGeneration getBuilderGeneration() {
      // The builder is either generated as source or not at all, depending on generateBuilder.
      return annotation.generateBuilder() ? BuilderGeneration.SOURCE : BuilderGeneration.NONE;
    }

    public boolean isBuilderPublic() {
      // The builder is public only when the bean interface itself is public.
      return bean.getModifiers().contains(Modifier.PUBLIC);
    }

    public Collection<BeanPropertyDefinition> getProperties() {
      return properties;
    }
  }

  /**
   * The flags are read from the getter's annotations on every call; the setter's annotations play
   * no part.
   */
  private static class ElementPropertyDefinition implements BeanPropertyDefinition {
    private final String name;
    private final ExecutableElement getter;
    private final boolean hasSetter;
    private final JvmType type;
    private final String description;

    ElementPropertyDefinition(String name, ExecutableElement getter, boolean hasSetter, JvmType type, String description) {
      this.name = name;
      this.getter = getter;
      this.hasSetter = hasSetter;
      this.type = type;
      this.description = description;
    }

    public String getName() {
      return name;
    }

    public String getMethodName() {
      return getter.getSimpleName().toString();
    }

    public boolean hasSetter() {
      return hasSetter;
    }

    public JvmType getType() {
      return type;
    }

    public String getDescription() {
      return description;
    }

    public boolean isReferenceProperty() {
      return getter.getAnnotation(SupportsReferences.class) != null;
    }

    public boolean isEqualsProperty() {
      return getter.getAnnotation(Equals.class) != null;
    }

    public boolean isHashcodeProperty() {
      return getter.getAnnotation(HashCode.class) != null;
    }

    public boolean isToStringProperty() {
      return getter.getAnnotation(ToString.class) != null;
    }

    public boolean isExcludedBuilderProperty() {
      return getter.getAnnotation(ExcludeBuilderMethod.class) != null;
    }
  }

  /**
   * {@link JvmType} of a type mirror, the compile-time counterpart of
   * {@link com.priraro.codegen.ClassJvmType}.
   */
  static class MirrorJvmType implements JvmType {
    /**
     * The descriptor, signature and kind are fixed in the constructor; types and elements are kept
     * for codeSignature, which runs later.
     */
    private final Types types;
    private final Elements elements;
    private final TypeMirror type;
    private final String descriptor;
    private final String signature;
    private final JvmTypeKind kind;

    MirrorJvmType(Types types, Elements elements, TypeMirror type) {
      this.types = types;
      this.elements = elements;
      this.type = type;
      // The descriptor comes from the erased type. The signature is kept only where it differs:
      // List<String> has descriptor "Ljava/util/List;" and signature
      // "Ljava/util/List<Ljava/lang/String;>;", while String has identical forms, so its signature
      // is null and hasSignature returns false.
      this.descriptor = descriptor(types.erasure(type), false);
      String sig = descriptor(type, true);
      this.signature = sig.equals(descriptor) ? null : sig;
      // Must come after the descriptor is set, because determineKind reads it to recognise boxed
      // types.
      this.kind = determineKind();
    }

    public JvmTypeKind getKind() {
      return kind;
    }

    private JvmTypeKind determineKind() {
      // A type variable is first erased to its bound, so T extends Integer counts as INTEGER_BOXED
      // and an unbounded T as CLASS.
      TypeMirror t = type.getKind() == TypeKind.TYPEVAR ? types.erasure(type) : type;
      switch (t.getKind()) {
        case BOOLEAN: return JvmTypeKind.BOOLEAN;
        case BYTE: return JvmTypeKind.BYTE;
        case CHAR: return JvmTypeKind.CHARACTER;
        case SHORT: return JvmTypeKind.SHORT;
        case INT: return JvmTypeKind.INTEGER;
        case LONG: return JvmTypeKind.LONG;
        case FLOAT: return JvmTypeKind.FLOAT;
        case DOUBLE: return JvmTypeKind.DOUBLE;
        case VOID: return JvmTypeKind.VOID;
        case ARRAY: return JvmTypeKind.ARRAY;
        default:
          break;
      }
      // Boxed types are recognised by their exact erased descriptor; every other declared type
      // counts as CLASS.
      String name = descriptor;
      if ("Ljava/lang/Boolean;".equals(name)) return JvmTypeKind.BOOLEAN_BOXED;
      if ("Ljava/lang/Byte;".equals(name)) return JvmTypeKind.BYTE_BOXED;
      if ("Ljava/lang/Character;".equals(name)) return JvmTypeKind.CHARACTER_BOXED;
      if ("Ljava/lang/Short;".equals(name)) return JvmTypeKind.SHORT_BOXED;
      if ("Ljava/lang/Integer;".equals(name)) return JvmTypeKind.INTEGER_BOXED;
      if ("Ljava/lang/Long;".equals(name)) return JvmTypeKind.LONG_BOXED;
      if ("Ljava/lang/Float;".equals(name)) return JvmTypeKind.FLOAT_BOXED;
      if ("Ljava/lang/Double;".equals(name)) return JvmTypeKind.DOUBLE_BOXED;
      return JvmTypeKind.CLASS;
    }

    public String getName() {
      // Class types lose their leading 'L' and trailing ';', so "Ljava/lang/String;" gives
      // "java/lang/String"; primitives and arrays return the descriptor unchanged, such as "I" or
      // "[I".
      return descriptor.startsWith("L") ? descriptor.substring(1, descriptor.length() - 1) : descriptor;
    }

    public String getDescriptor() {
      return descriptor;
    }

    public String getSignature() {
      return signature;
    }

    public boolean hasSignature() {
      return signature != null;
    }

    /**
     * With isSignature false on an erased type this gives a plain descriptor; with true it also
     * writes type arguments. Type variables are always replaced by the erasure of their upper
     * bound, so T extends Comparable<T> appears as "Ljava/lang/Comparable;". Wildcards map "?
     * super X" to "-", "? extends X" to "+" and "?" to "*".
     */
    private String descriptor(TypeMirror t, boolean isSignature) {
      switch (t.getKind()) {
        case BOOLEAN: return "Z";
        case BYTE: return "B";
        case CHAR: return "C";
        case SHORT: return "S";
        case INT: return "I";
        case LONG: return "J";
        case FLOAT: return "F";
        case DOUBLE: return "D";
        case VOID: return "V";
        case ARRAY: return "[" + descriptor(((ArrayType) t).getComponentType(), isSignature);
        case TYPEVAR: return descriptor(types.erasure(((TypeVariable) t).getUpperBound()), isSignature);
        case WILDCARD: {
          WildcardType w = (WildcardType) t;
          if (w.getSuperBound() != null) {
            return "-" + descriptor(w.getSuperBound(), isSignature);
          }
          return w.getExtendsBound() != null ? "+" + descriptor(w.getExtendsBound(), isSignature) : "*";
        }
        case DECLARED: {
          DeclaredType d = (DeclaredType) t;
          StringBuilder sb = new StringBuilder();
          TypeMirror owner = d.getEnclosingType();
          // Only when the owner of an inner class is itself generic, as in Outer<String>.Inner, is
          // the owner's signature without its ';' written, followed by '.' and the simple name:
          // "La/Outer<Ljava/lang/String;>.Inner;". Otherwise the binary name, with '$', is used.
          if (isSignature && owner.getKind() == TypeKind.DECLARED && !descriptor(owner, false).equals(descriptor(owner, true))) {
            String ownerSignature = descriptor(owner, true);
            sb.append(ownerSignature, 0, ownerSignature.length() - 1).append('.').append(d.asElement().getSimpleName());
          } else {
            sb.append('L').append(binaryName(elements, (TypeElement) d.asElement()));
          }
          if (isSignature && !d.getTypeArguments().isEmpty()) {
            sb.append('<');
            for (TypeMirror argument : d.getTypeArguments()) {
              sb.append(descriptor(argument, true));
            }
            sb.append('>');
          }
          return sb.append(';').toString();
        }
        // Any other kind, such as an error type from an unresolved class, throws
        // IllegalArgumentException and stops the constructor.
        default:
          throw new IllegalArgumentException("Unsupported type: " + t);
      }
    }

    public String buildCodeSignature(ImportManager imports) {
      return codeSignature(type, imports);
    }

    /**
     * Builds the Java source spelling; the ImportManager decides how each class name is written,
     * type variables become their erasure, and Map<String, List<Integer>> keeps its nesting.
     */
    private String codeSignature(TypeMirror t, ImportManager imports) {
      switch (t.getKind()) {
        case ARRAY:
          return codeSignature(((ArrayType) t).getComponentType(), imports) + "[]";
        case TYPEVAR:
          return codeSignature(types.erasure(t), imports);
        case WILDCARD: {
          WildcardType w = (WildcardType) t;
          if (w.getSuperBound() != null) {
            return "? super " + codeSignature(w.getSuperBound(), imports);
          }
          return w.getExtendsBound() != null ? "? extends " + codeSignature(w.getExtendsBound(), imports) : "?";
        }
        case DECLARED: {
          DeclaredType d = (DeclaredType) t;
          StringBuilder sb = new StringBuilder(imports.getTypeDeclaration(binaryName(elements, (TypeElement) d.asElement())));
          if (!d.getTypeArguments().isEmpty()) {
            sb.append('<');
            for (TypeMirror argument : d.getTypeArguments()) {
              sb.append(codeSignature(argument, imports)).append(", ");
            }
            // Drops the ", " written after the last argument.
            sb.setLength(sb.length() - 2);
            sb.append('>');
          }
          return sb.toString();
        }
        // Only primitive kinds are expected here, and their toString gives the keyword, such as
        // "int".
        default:
          // primitives
          return t.toString();
      }
    }

    @Override
    public String toString() {
      return getKind() + ": " + descriptor;
    }
  }
}
