/*
 * Emits the bytecode of a public schema provider class for one bean. The class extends the bean
 * schema provider base class and carries @Singleton, @NamedAlias and the generated annotation. Its
 * only constructor passes the bean's class literal to the base constructor. The class name comes
 * from the caller rather than from the definition.
 */
package com.priraro.beans.codegen;

import com.priraro.codegen.LogHandler;
import com.priraro.codegen.TypeUtils;
import com.priraro.inject.NamedAlias;

import javax.inject.Singleton;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * This class generates ByteCode definitions for bean schema provider classes.
 * For details see {@link AbstractBeanCodeGenerator}.
 */
public class SchemaProviderGenerator extends AbstractBeanCodeGenerator
{
  private final String schemaProviderClass;

  public SchemaProviderGenerator(LogHandler log, BeanDefinition definition, String schemaProviderClass)
  {
    super(log, definition);
    this.schemaProviderClass = schemaProviderClass;
  }

  @Override
  protected void beginClassDeclaration(ClassWriter cw)
  {
    cw.visit(Opcodes.V1_6, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER,
      schemaProviderClass, null, BEAN_SCHEMA_PROVIDER_CLASS, null);
    //per JSR330 use @Singleton
    cw.visitAnnotation("L" + TypeUtils.getJvmName(Singleton.class)+";", true).visitEnd();
    //add @NamedAlias ("short-name")
    AnnotationVisitor av = cw.visitAnnotation("L" + TypeUtils.getJvmName(NamedAlias.class)+";", true);
    // The alias value is written as a two-element array whose first element is the bean's short
    // name.
    AnnotationVisitor array = av.visitArray("value");
    array.visit(null, definition.getShortName());
    array.visit(null, ""); //empty alias
    array.visitEnd();
    av.visitEnd();
    addGeneratedAnnotation();
  }

  @Override
  protected void defineConstructors(ClassWriter cw)
  {
    defineConstructor_default(cw);
  }

  @Override
  protected void defineConstructor_default(MethodVisitor mv)
  {
    // super(Person.class);
    mv.visitCode();
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    // Pushes the bean's Class object, the bytecode form of Person.class in the comment above, as
    // the only argument of the base constructor.
    mv.visitLdcInsn(Type.getType("L"+definition.getBeanClass()+";"));
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, BEAN_SCHEMA_PROVIDER_CLASS, "<init>", "(Ljava/lang/Class;)V");
    mv.visitInsn(Opcodes.RETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  @Override
  public String getGeneratedClassName()
  {
    return schemaProviderClass;
  }
}
