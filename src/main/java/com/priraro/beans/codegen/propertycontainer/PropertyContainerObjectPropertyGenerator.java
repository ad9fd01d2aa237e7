package com.priraro.beans.codegen.propertycontainer;

import com.priraro.beans.codegen.AbstractObjectPropertyGenerator;
import com.priraro.codegen.LogHandler;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;

/**
 * Generates the {@link PropertyContainerObjectProperty} implementation for the bean.
 *
 */
public class PropertyContainerObjectPropertyGenerator extends AbstractObjectPropertyGenerator implements Constants {

  private final String factoryClass;
  private final String propertyClass;
  private final String implClass;

  /**
   * Creates the generator.
   *
   * @param log                the log handler.
   * @param factoryClass       the factory class.
   * @param implClass          the implementation class.
   * @param propertyClass      the property class.
   */
  public PropertyContainerObjectPropertyGenerator(LogHandler log, String factoryClass, String implClass,
                                                  String propertyClass) {
    super(log);
    this.factoryClass = factoryClass;
    this.implClass = implClass;
    this.propertyClass = propertyClass;
  }

  /**
   * @see org.objectweb.asm.ClassVisitor#visit(int, int, String, String, String, String[])
   */
  @Override
  protected void beginClassDeclaration(final ClassWriter cw) {
    // The superclass is PROPERTY_CONTAINER_OBJECT_PROPERTY_CLASS; getContainer and hasContainer
    // below override its protected methods.
    cw.visit(V1_6, ACC_SUPER, propertyClass, null, PROPERTY_CONTAINER_OBJECT_PROPERTY_CLASS, null);
    addGeneratedAnnotation();
  }

  /**
   * Implements the nested class declarations method.
   */
  @Override
  protected void declareNestedTypes(final ClassWriter cw) {
    super.declareNestedTypes(cw);
    // As in the factory, each simple name is what follows factoryClass and one separator, so both
    // names must carry that prefix.
    cw.visitInnerClass(propertyClass, factoryClass, propertyClass.substring(factoryClass.length() + 1), ACC_PRIVATE + ACC_STATIC);
    cw.visitInnerClass(implClass, factoryClass, implClass.substring(factoryClass.length() + 1), ACC_PRIVATE + ACC_STATIC);
  }

  /**
   * Defines the various method bodies.
   */
  @Override
  protected void defineMethods(final ClassWriter cw) {
    defineMethod_getContainer(cw.visitMethod(ACC_PROTECTED, "getContainer", "(Ljava/lang/Object;)" + PROPERTY_CONTAINER_DESCRIPTOR, null, null));
    defineMethod_hasContainer(cw.visitMethod(ACC_PROTECTED, "hasContainer", "(Ljava/lang/Object;)Z", null, null));
  }

  /**
   * Defines the constructor.
   */
  @Override
  protected void defineConstructors(final ClassWriter cw) {
    defineConstructor(cw);
  }

  protected void defineConstructor(final ClassWriter cw) {
    // The factory's default constructor calls this constructor and declares the same exception.
    final MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "<init>", "(Ljava/lang/String;Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;)V", null, new String[] { "java/lang/NoSuchMethodException" });
    defineConstructor(mv);
  }

  /**
   * <pre>
   * public XxxObjectProperty(String name, String description, boolean isReference, String getterName, String setterName) throws NoSuchMethodException {
   *   super(name, description, isReference, XxxObjectFactory.type, getterName, setterName);
   * }
   * </pre>
   */
  protected void defineConstructor(final MethodVisitor mv) {
    mv.visitCode();
    mv.visitVarInsn(ALOAD, 0);
    mv.visitVarInsn(ALOAD, 1);
    mv.visitVarInsn(ALOAD, 2);
    // Slots 1 to 5 follow the descriptor order; the boolean is read with ILOAD, and no argument
    // takes two slots.
    mv.visitVarInsn(ILOAD, 3);
    // The factory's static "type" is inserted between the flag and the getter name, so the
    // superclass descriptor has one more parameter than this constructor.
    mv.visitFieldInsn(GETSTATIC, factoryClass, "type", TYPE_DESCRIPTOR);
    mv.visitVarInsn(ALOAD, 4);
    mv.visitVarInsn(ALOAD, 5);
    mv.visitMethodInsn(INVOKESPECIAL, PROPERTY_CONTAINER_OBJECT_PROPERTY_CLASS,
            "<init>", "(Ljava/lang/String;Ljava/lang/String;Z" + TYPE_DESCRIPTOR
            + "Ljava/lang/String;Ljava/lang/String;)V");
    mv.visitInsn(RETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  /**
   * <pre>
   * protected PropertyContainer getContainer(Object bean) {
   *   return ((XxxImpl) bean).values;
   * }
   * </pre>
   */
  protected void defineMethod_getContainer(final MethodVisitor mv) {
    mv.visitCode();
    mv.visitVarInsn(ALOAD, 1);
    // A bean that is not the Impl class makes the cast throw ClassCastException, and a null bean
    // makes GETFIELD throw NullPointerException; hasContainer gives the test without throwing.
    mv.visitTypeInsn(CHECKCAST, implClass);
    mv.visitFieldInsn(GETFIELD, implClass, "values", PROPERTY_CONTAINER_DESCRIPTOR);
    mv.visitInsn(ARETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  /**
   * <pre>
   * protected boolean hasContainer(Object bean) {
   *   return bean instanceof XxxImpl;
   * }
   * </pre>
   */
  protected void defineMethod_hasContainer(final MethodVisitor mv) {
    mv.visitCode();
    mv.visitVarInsn(ALOAD, 1);
    mv.visitTypeInsn(INSTANCEOF, implClass);
    // INSTANCEOF leaves 0 or 1, which IRETURN returns as the boolean; null gives false.
    mv.visitInsn(IRETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  @Override
  public String getGeneratedClassName() {
    return propertyClass;
  }

}
