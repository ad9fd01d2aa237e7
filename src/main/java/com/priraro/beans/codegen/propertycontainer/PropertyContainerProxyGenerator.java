/*
 * Emits, through ASM, a proxy class that extends Object and implements the bean type; it is nested
 * privately inside the factory. The proxy holds a callback and the factory that made it, and both
 * are set by its two-argument constructor, which the factory's createProxy calls. Each generated
 * property getter asks the callback for a value and passes the proxy, the property name and the
 * property type found through the factory. The result is cast to the property's type before it is
 * returned.
 */
package com.priraro.beans.codegen.propertycontainer;

import com.priraro.beans.codegen.AbstractProxyGenerator;
import com.priraro.beans.codegen.BeanDefinition;
import com.priraro.beans.codegen.BeanPropertyDefinition;
import com.priraro.codegen.LogHandler;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

/**
 * Generates the Proxy implementation for the bean.
 *
 */
public class PropertyContainerProxyGenerator extends AbstractProxyGenerator implements Constants {

  private final String proxyClass;
  private final String beanDescriptor;
  private final String factoryClass;
  private final String factoryDescriptor;

  /**
   * @param log                the log handler to use.
   * @param definition         the bean definition.
   * @param factoryClass       the name of the factory class.
   * @param proxyClass         the name of the Proxy class.
   */
  public PropertyContainerProxyGenerator(LogHandler log, BeanDefinition definition, String factoryClass, String proxyClass) {
    super(log, definition);
    this.proxyClass = proxyClass;
    this.factoryClass = factoryClass;
    // Builds a JVM descriptor from the internal name, so "com/x/Bean" becomes "Lcom/x/Bean;".
    this.beanDescriptor = "L" + definition.getBeanClass() + ";";
    this.factoryDescriptor = "L" + factoryClass + ";";
  }

  /**
   * Implements the signature method.
   */
  @Override
  protected void beginClassDeclaration(ClassWriter cw) {
    // The bean class goes in the interfaces array, so the bean type must be an interface that the
    // proxy implements.
    cw.visit(V1_6, ACC_SUPER, proxyClass, null, OBJECT_CLASS, new String[] { definition.getBeanClass() });
    final AnnotationVisitor av = cw.visitAnnotation(BEAN_IMPLEMENTATION_DESCRIPTOR, true);
    av.visit("value", Type.getType(beanDescriptor));
    av.visitEnd();
    addGeneratedAnnotation();
  }

  @Override
  protected void declareFields(ClassWriter cw) {
    super.declareFields(cw);
    // "callback" is left non-private so the factory's getProxyCallback can read it with GETFIELD;
    // "factory" is read only by the proxy itself.
    final FieldVisitor fv = cw.visitField(ACC_FINAL, "callback", OBJECT_PROXY_CALLBACK_DESCRIPTOR, null, null);
    fv.visitEnd();
    final FieldVisitor fv2 = cw.visitField(ACC_PRIVATE + ACC_FINAL, "factory", factoryDescriptor, null, null);
    fv2.visitEnd();
  }

  /**
   * Implements the nested class declarations method.
   */
  @Override
  protected void declareNestedTypes(final ClassWriter cw) {
    super.declareNestedTypes(cw);
    // Registers the proxy as a private static nested class of the factory, with the inner name
    // taken from the text after the factory name and separator.
    cw.visitInnerClass(proxyClass, factoryClass, proxyClass.substring(factoryClass.length() + 1), ACC_PRIVATE + ACC_STATIC);
  }

  /**
   * @see com.priraro.beans.codegen.AbstractProxyGenerator#defineConstructors(ClassWriter)
   */
  @Override
  protected void defineConstructors(ClassWriter cw) {
    defineConstructor(cw);
  }

  /**
   * Defines the constructor.
   * @param cw                the class writer to use.
   */
  protected void defineConstructor(final ClassWriter cw) {
    // The parameter order (callback, factory) must match the descriptor the factory uses in
    // createProxy.
    final MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "<init>", "(" + OBJECT_PROXY_CALLBACK_DESCRIPTOR + factoryDescriptor + ")V", null, null);
    defineConstructor(mv);
  }

  /**
   * <pre>
   * super();
   * this.callback = callback;
   * this.factory = factory;
   * </pre>
   *
   * @param mv                the method visitor.
   */
  protected void defineConstructor(final MethodVisitor mv) {
    mv.visitCode();
    mv.visitVarInsn(ALOAD, 0);
    // Object's constructor must run before this constructor stores any field.
    mv.visitMethodInsn(INVOKESPECIAL, OBJECT_CLASS, "<init>", "()V");
    mv.visitVarInsn(ALOAD, 0);
    mv.visitVarInsn(ALOAD, 1);
    mv.visitFieldInsn(PUTFIELD, proxyClass, "callback", OBJECT_PROXY_CALLBACK_DESCRIPTOR);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitVarInsn(ALOAD, 2);
    mv.visitFieldInsn(PUTFIELD, proxyClass, "factory", factoryDescriptor);
    mv.visitInsn(RETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  /**
   * @see com.priraro.beans.codegen.AbstractProxyGenerator#defineMethod_getPropertyValue(MethodVisitor, BeanPropertyDefinition)
   */
  @Override
  protected void defineMethod_getPropertyValue(MethodVisitor mv, BeanPropertyDefinition property) {
    mv.visitCode();
    //  return (Type) callback.onPropertyInvoked(this, name, factory.getProperty(name).getType());
    mv.visitVarInsn(ALOAD, 0);
    // Pushes the callback as receiver, then this and the property name, then the property's Type
    // looked up as factory.getProperty(name).getType(), matching onPropertyInvoked(Object, String,
    // Type).
    mv.visitFieldInsn(GETFIELD, proxyClass, "callback", OBJECT_PROXY_CALLBACK_DESCRIPTOR);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitLdcInsn(property.getName());
    mv.visitVarInsn(ALOAD, 0);
    mv.visitFieldInsn(GETFIELD, proxyClass, "factory", factoryDescriptor);
    mv.visitLdcInsn(property.getName());
    mv.visitMethodInsn(INVOKEVIRTUAL, factoryClass, "getProperty", "(Ljava/lang/String;)" + OBJECT_PROPERTY_DESCRIPTOR);
    mv.visitMethodInsn(INVOKEINTERFACE, OBJECT_PROPERTY_CLASS, "getType", "()" + TYPE_DESCRIPTOR);
    mv.visitMethodInsn(INVOKEINTERFACE, OBJECT_PROXY_CALLBACK_CLASS, "onPropertyInvoked", "(Ljava/lang/Object;Ljava/lang/String;" + TYPE_DESCRIPTOR + ")Ljava/lang/Object;");
    // The inherited cast and getReturnOpcode adapt the Object result to the property's declared
    // type and choose the matching return instruction.
    cast(mv, property.getType());
    mv.visitInsn(getReturnOpcode(property.getType()));
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  @Override
  public String getGeneratedClassName() {
    // The aggregate generator uses this internal name for the emitted proxy class.
    return proxyClass;
  }

}
