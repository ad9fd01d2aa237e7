/*
 * Emits, through ASM, the bytecode of the bean's object factory class, which extends the abstract
 * object factory with the bean type as its generic argument. The static initializer fills a static
 * "type" field that getType returns. create() wraps a new property container in the implementation
 * class. createProxy() builds the proxy class from a callback and the factory, and
 * getProxyCallback() reads that callback back. The constructor passes the bean description and one
 * property object per bean property to the superclass. The implementation, proxy and property
 * classes are registered as private static nested classes of the factory, so their names must
 * begin with the factory name plus one separator character.
 */
package com.priraro.beans.codegen.propertycontainer;

import com.priraro.beans.codegen.AbstractObjectFactoryGenerator;
import com.priraro.beans.codegen.BeanDefinition;
import com.priraro.beans.codegen.BeanPropertyDefinition;
import com.priraro.codegen.LogHandler;
import com.priraro.codegen.TypeUtils;
import com.priraro.model.reflection.TypeUtilities;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Generates the code for the {@link ObjectFactory} for the bean.
 *
 */
public class PropertyContainerObjectFactoryGenerator extends AbstractObjectFactoryGenerator implements Constants {

  private final String typeSignature;
  private final String abstractObjectFactorySignature;
  private final String implClass;
  private final String proxyClass;
  private final String propertyClass;

  /**
   * Creates the generator.
   *
   * @param log                the log handler.
   * @param beanDefinition     the bean definition.
   * @param factoryClass       the generated class name.
   * @param implClass          the property container implementation class.
   * @param proxyClass         the proxy class.
   * @param propertyClass      the object property class.
   */
  public PropertyContainerObjectFactoryGenerator(LogHandler log, BeanDefinition beanDefinition, String factoryClass, String implClass, String proxyClass, String propertyClass) {
    super(log, beanDefinition, factoryClass);
    this.implClass = implClass;
    this.proxyClass = proxyClass;
    this.propertyClass = propertyClass;
    // Generic signature of the static "type" field; for a beanDescriptor of "Lcom/x/Bean;" it
    // becomes "L" + TYPE_CLASS + "<Lcom/x/Bean;>;".
    this.typeSignature = "L" + TYPE_CLASS + "<" + beanDescriptor + ">;";
    this.abstractObjectFactorySignature = "L" + ABSTRACT_OBJECT_FACTORY_CLASS + "<" + beanDescriptor + ">;";
  }

  /**
   * Implements the signature method.
   */
  @Override
  protected void beginClassDeclaration(final ClassWriter cw) {
    // ACC_SUPER without ACC_PUBLIC gives the class package access, and the signature records the
    // bean as the superclass's type argument.
    cw.visit(V1_6, ACC_SUPER, factoryClass, abstractObjectFactorySignature, ABSTRACT_OBJECT_FACTORY_CLASS, null);
    // The annotation is visible at runtime and holds the bean's class literal as its "value".
    final AnnotationVisitor av = cw.visitAnnotation(BEAN_FACTORY_DESCRIPTOR, true);
    av.visit("value", Type.getType(beanDescriptor));
    av.visitEnd();
    addGeneratedAnnotation();
  }

  /**
   * Implements the method declarations method.
   */
  @Override
  protected void defineMethods(final ClassWriter cw) {
    defineMethod_getType(cw);
    defineMethod_create(cw);
    defineMethod_supportsProxies(cw);
    defineMethod_createProxy(cw);
    defineMethod_getProxyCallback(cw);
  }

  /**
   * Implements the nested class declarations method.
   */
  @Override
  protected void declareNestedTypes(final ClassWriter cw) {
    // The simple inner name is the part after the factory name and separator, so "a/BFactory$Impl"
    // with factory "a/BFactory" yields "Impl".
    cw.visitInnerClass(implClass, factoryClass, implClass.substring(factoryClass.length() + 1), ACC_PRIVATE + ACC_STATIC);
    cw.visitInnerClass(proxyClass, factoryClass, proxyClass.substring(factoryClass.length() + 1), ACC_PRIVATE + ACC_STATIC);
    cw.visitInnerClass(propertyClass, factoryClass, propertyClass.substring(factoryClass.length() + 1), ACC_PRIVATE + ACC_STATIC);
  }

  /**
   * Implements the field declarations method.
   */
  @Override
  protected void declareFields(final ClassWriter cw) {
    cw.visitField(ACC_STATIC + ACC_FINAL, "type", TYPE_DESCRIPTOR, typeSignature, null);
  }

  /**
   * @see com.priraro.beans.codegen.AbstractObjectFactoryGenerator#defineMethod_create(MethodVisitor)
   */
  @Override
  protected void defineMethod_create(MethodVisitor mv) {
    mv.visitCode();

    // The implementation instance is allocated and duplicated first, so the container built next
    // is the argument to its constructor: new Impl(new PropertyContainer(this)).
    mv.visitTypeInsn(NEW, implClass);
    mv.visitInsn(DUP);

    mv.visitTypeInsn(NEW, PROPERTY_CONTAINER_CLASS);
    mv.visitInsn(DUP);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitMethodInsn(INVOKESPECIAL, PROPERTY_CONTAINER_CLASS, "<init>", "(" + OBJECT_FACTORY_DESCRIPTOR + ")V");

    mv.visitMethodInsn(INVOKESPECIAL, implClass, "<init>", "(" + PROPERTY_CONTAINER_DESCRIPTOR + ")V");
    mv.visitInsn(ARETURN);

    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  /**
   * @see com.priraro.beans.codegen.AbstractObjectFactoryGenerator#defineMethod_getType(MethodVisitor)
   */
  @Override
  protected void defineMethod_getType(MethodVisitor mv) {
    mv.visitCode();
    // Returns the value stored by the static initializer, so it is only set once class
    // initialization has run.
    mv.visitFieldInsn(GETSTATIC, factoryClass, "type", TYPE_DESCRIPTOR);
    mv.visitInsn(ARETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  /**
   * @see com.priraro.beans.codegen.AbstractObjectFactoryGenerator#defineMethod_supportsProxies(MethodVisitor)
   */
  @Override
  protected void defineMethod_supportsProxies(MethodVisitor mv) {
    mv.visitCode();
    mv.visitTypeInsn(NEW, proxyClass);
    // Constant true: every generated factory reports proxy support.
    mv.visitInsn(Opcodes.ICONST_1);
    mv.visitInsn(Opcodes.IRETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  /**
   * @see com.priraro.beans.codegen.AbstractObjectFactoryGenerator#defineMethod_createProxy(MethodVisitor)
   */
  @Override
  protected void defineMethod_createProxy(MethodVisitor mv) {
    mv.visitCode();
    mv.visitTypeInsn(NEW, proxyClass);
    mv.visitInsn(DUP);
    // Local 1 is the callback argument and local 0 the factory; they are pushed in the order the
    // proxy constructor descriptor expects (callback, then factory).
    mv.visitVarInsn(ALOAD, 1);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitMethodInsn(INVOKESPECIAL, proxyClass, "<init>", "(" + OBJECT_PROXY_CALLBACK_DESCRIPTOR + factoryDescriptor + ")V");
    mv.visitInsn(ARETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  /**
   * @see com.priraro.beans.codegen.AbstractObjectFactoryGenerator#defineMethod_getProxyCallback(MethodVisitor)
   */
  @Override
  protected void defineMethod_getProxyCallback(MethodVisitor mv) {
    mv.visitCode();
    mv.visitVarInsn(ALOAD, 1);
    mv.visitTypeInsn(INSTANCEOF, proxyClass);
    Label isProxy = new Label();
    // A non-zero instanceof result jumps past the throw, so only proxy instances reach the field
    // read.
    mv.visitJumpInsn(IFNE, isProxy);

    mv.visitTypeInsn(NEW, "java/lang/IllegalArgumentException");
    mv.visitInsn(DUP);
    mv.visitLdcInsn("Argument is not a proxy");
    mv.visitMethodInsn(INVOKESPECIAL, "java/lang/IllegalArgumentException", "<init>", "(Ljava/lang/String;)V");
    mv.visitInsn(ATHROW);

    mv.visitLabel(isProxy);
    // The branch target needs a stack map frame; F_SAME states that the locals match the method
    // entry and the stack is empty.
    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
    mv.visitVarInsn(ALOAD, 1);
    mv.visitTypeInsn(CHECKCAST, proxyClass);
    // The proxy generator declares "callback" without ACC_PRIVATE, so this class, in the same
    // package, can read it directly.
    mv.visitFieldInsn(GETFIELD, proxyClass, "callback", OBJECT_PROXY_CALLBACK_DESCRIPTOR);
    mv.visitInsn(ARETURN);

    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  /**
   * Implements the various default constructors.
   */
  @Override
  protected void defineConstructors(final ClassWriter cw) {
    // The static initializer and the public no-argument constructor are the only constructors
    // emitted.
    defineConstructor_static(cw);
    defineConstructor_default(cw);
  }

  /**
   * Defines the static constructor.
   */
  @Override
  protected void defineConstructor_static(final MethodVisitor mv) {
    mv.visitCode();
    // Setup the type.
    /*
     *  type = Type.from(Bean.class);
     */
    mv.visitLdcInsn(Type.getType(beanDescriptor));
    // Stores Type.from(Bean.class) in the static field that getType and every generated property
    // constructor read.
    mv.visitMethodInsn(INVOKESTATIC, TYPE_CLASS, "from", "(Ljava/lang/Class;)" + TYPE_DESCRIPTOR);
    mv.visitFieldInsn(PUTSTATIC, factoryClass, "type", TYPE_DESCRIPTOR);
    mv.visitInsn(RETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  /**
   * Defines the default constructor.
   */
  @Override
  protected void defineConstructor_default(final ClassWriter cw) {
    // Declares NoSuchMethodException because the generated property constructor that this body
    // calls declares it.
    final MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "<init>", "()V", null, new String[] { TypeUtils.getJvmName(NoSuchMethodException.class) });
    defineConstructor_default(mv);
  }

  /**
   * Defines the default constructor.
   * @param mv                the visitor.
   */
  @Override
  protected void defineConstructor_default(final MethodVisitor mv) {
    mv.visitCode();
    /*
     *  super(description,
     *    new AbstractObjectFactory.ObjectProperty[] {
     *      new Property("name", "description", false, "method name", "set name"),
     *      ...
     *    });
     */

    // The arguments.
    mv.visitVarInsn(ALOAD, 0);

    String description = definition.getDescription();
    // LDC cannot load null, so a missing description is pushed with ACONST_NULL.
    if (description == null) {
      mv.visitInsn(ACONST_NULL);
    } else {
      mv.visitLdcInsn(description);
    }

    // SIPUSH takes a signed 16-bit operand, so the property count and each index must stay at or
    // below 32767. For two properties this builds an array of length 2 filled at indices 0 and 1.
    mv.visitIntInsn(SIPUSH, definition.getProperties().size());
    mv.visitTypeInsn(ANEWARRAY, OBJECT_PROPERTY_CLASS);

    int index = 0;
    for (BeanPropertyDefinition property : definition.getProperties()) {
      // The array reference is duplicated because AASTORE consumes it; after each iteration one
      // array reference stays on the stack for the super call.
      mv.visitInsn(DUP);
      mv.visitIntInsn(SIPUSH, index++);
      mv.visitTypeInsn(NEW, propertyClass);
      mv.visitInsn(DUP);
      mv.visitLdcInsn(property.getName());

      description = property.getDescription();
      if (description == null) {
        mv.visitInsn(ACONST_NULL);
      } else {
        mv.visitLdcInsn(description);
      }

      // 0 is value type, 1 is object type.
      if (property.isReferenceProperty()) {
        // Pushes the boolean argument of the property constructor: true for reference properties
        // and false for value properties.
        mv.visitInsn(ICONST_1);
      } else {
        mv.visitInsn(ICONST_0);
      }

      mv.visitLdcInsn(property.getMethodName());
      if (property.hasSetter()) {
        // A setter name is derived from the property name only when the property has a setter;
        // otherwise null is passed.
        mv.visitLdcInsn(TypeUtilities.getBeanSetterName(property.getName()));
      } else {
        mv.visitInsn(ACONST_NULL);
      }

      mv.visitMethodInsn(INVOKESPECIAL, propertyClass, "<init>", "(Ljava/lang/String;Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;)V");
      mv.visitInsn(AASTORE);
    }

    // The stack now holds this, the description and the filled array, which matches super(String,
    // ObjectProperty[]).
    mv.visitMethodInsn(INVOKESPECIAL, ABSTRACT_OBJECT_FACTORY_CLASS, "<init>", "(Ljava/lang/String;[" + OBJECT_PROPERTY_DESCRIPTOR + ")V");
    mv.visitInsn(RETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

}
