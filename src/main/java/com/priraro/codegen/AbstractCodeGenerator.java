package com.priraro.codegen;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for generators that write class files with ASM. Subclasses fill the hooks that take a
 * {@link ClassWriter}; the hooks that take a {@link MethodVisitor} write a method body into a
 * method the matching ClassWriter hook has declared.
 */
public abstract class AbstractCodeGenerator extends AbstractClassGenerator implements Opcodes, Constants {

  private ClassWriter cw;

  protected AbstractCodeGenerator(LogHandler log) {
    super(log);
  }

  /**
   * Always returns <code>false</code>.
   */
  @Override
  public boolean isSourceGenerator() {
    return false;
  }

  @Override
  public void generateClass() {
    // frames are written by the subclasses, only the maximums are computed
    cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    super.generateClass();
  }

  @Override
  public void saveGeneratedClass(OutputStream os) throws IOException {
    os.write(cw.toByteArray());
  }

  @Override
  protected final void beginClassDeclaration() {
    beginClassDeclaration(cw);
  }

  @Override
  protected final void declareNestedTypes() {
    declareNestedTypes(cw);
  }

  @Override
  protected final void declareFields() {
    declareFields(cw);
  }

  @Override
  protected final void defineConstructors() {
    defineConstructors(cw);
  }

  @Override
  protected final void defineMethods() {
    defineMethods(cw);
  }

  @Override
  protected final void endClassDeclaration() {
    cw.visitEnd();
  }

  /**
   * Visits the class header (<code>cw.visit(...)</code>) and its annotations.
   */
  protected abstract void beginClassDeclaration(ClassWriter cw);

  protected void declareNestedTypes(ClassWriter cw) {
  }

  protected void declareFields(ClassWriter cw) {
  }

  protected void defineConstructors(ClassWriter cw) {
  }

  protected void defineMethods(ClassWriter cw) {
  }

  /**
   * Adds <code>@Generated</code> with this generator's name and the time to the class. It has
   * source retention, so it is written as an invisible annotation.
   */
  protected void addGeneratedAnnotation() {
    AnnotationVisitor av = cw.visitAnnotation(GENERATOR_DESCRIPTOR, false);
    av.visit("value", getClass().getName());
    av.visit("date", getCurrentTime());
    av.visitEnd();
  }

  protected void defineConstructor_default(ClassWriter cw) {
    defineConstructor_default(cw.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null));
  }

  protected void defineConstructor_static(ClassWriter cw) {
    defineConstructor_static(cw.visitMethod(ACC_STATIC, "<clinit>", "()V", null, null));
  }

  protected void defineMethod_equals(ClassWriter cw) {
    defineMethod_equals(cw.visitMethod(ACC_PUBLIC, "equals", "(Ljava/lang/Object;)Z", null, null));
  }

  protected void defineMethod_hashCode(ClassWriter cw) {
    defineMethod_hashCode(cw.visitMethod(ACC_PUBLIC, "hashCode", "()I", null, null));
  }

  protected void defineMethod_toString(ClassWriter cw) {
    defineMethod_toString(cw.visitMethod(ACC_PUBLIC, "toString", "()Ljava/lang/String;", null, null));
  }

  protected void defineMethod_writeObject(ClassWriter cw) {
    defineMethod_writeObject(cw.visitMethod(ACC_PRIVATE, "writeObject", "(Ljava/io/ObjectOutputStream;)V", null,
        new String[] {"java/io/IOException"}));
  }

  protected void defineMethod_readObject(ClassWriter cw) {
    defineMethod_readObject(cw.visitMethod(ACC_PRIVATE, "readObject", "(Ljava/io/ObjectInputStream;)V", null,
        new String[] {"java/io/IOException", "java/lang/ClassNotFoundException"}));
  }

  protected void defineMethod_readObjectNoData(ClassWriter cw) {
    defineMethod_readObjectNoData(cw.visitMethod(ACC_PRIVATE, "readObjectNoData", "()V", null,
        new String[] {"java/io/ObjectStreamException"}));
  }

  // The MethodVisitor hooks below are called only by the ClassWriter hooks above, so a subclass
  // overrides those it uses.

  protected void defineConstructor_default(MethodVisitor mv) {
    throw new UnsupportedOperationException("\"defineConstructor_default\" is considered abstract and needs to be overriden");
  }

  protected void defineConstructor_static(MethodVisitor mv) {
    throw new UnsupportedOperationException("\"defineConstructor_static\" is considered abstract and needs to be overriden");
  }

  protected void defineMethod_equals(MethodVisitor mv) {
    throw new UnsupportedOperationException("\"defineMethod_equals\" is considered abstract and needs to be overriden");
  }

  protected void defineMethod_hashCode(MethodVisitor mv) {
    throw new UnsupportedOperationException("\"defineMethod_hashCode\" is considered abstract and needs to be overriden");
  }

  protected void defineMethod_toString(MethodVisitor mv) {
    throw new UnsupportedOperationException("\"defineMethod_toString\" is considered abstract and needs to be overriden");
  }

  protected void defineMethod_writeObject(MethodVisitor mv) {
    throw new UnsupportedOperationException("\"defineMethod_writeObject\" is considered abstract and needs to be overriden");
  }

  protected void defineMethod_readObject(MethodVisitor mv) {
    throw new UnsupportedOperationException("\"defineMethod_readObject\" is considered abstract and needs to be overriden");
  }

  protected void defineMethod_readObjectNoData(MethodVisitor mv) {
    throw new UnsupportedOperationException("\"defineMethod_readObjectNoData\" is considered abstract and needs to be overriden");
  }

  /**
   * @return the opcode loading a local of the given type
   */
  protected int getLoadOpcode(JvmType type) {
    return Type.getType(type.getDescriptor()).getOpcode(ILOAD);
  }

  /**
   * @return the opcode returning a value of the given type
   */
  protected int getReturnOpcode(JvmType type) {
    return Type.getType(type.getDescriptor()).getOpcode(IRETURN);
  }

  /**
   * Casts the Object on top of the stack to the given type; primitives are unboxed from their
   * wrapper.
   */
  protected void cast(MethodVisitor mv, JvmType type) {
    String wrapper = getWrapperClass(type.getKind());
    if (wrapper != null) {
      mv.visitTypeInsn(CHECKCAST, wrapper);
      box(mv, type, true);
    } else if (type.getKind() != JvmTypeKind.VOID) {
      // for arrays the descriptor is the internal name
      mv.visitTypeInsn(CHECKCAST, type.getKind() == JvmTypeKind.ARRAY ? type.getDescriptor() : type.getName());
    }
  }

  /**
   * Boxes the primitive on top of the stack into its wrapper, or with <code>unbox</code> turns the
   * wrapper on top of the stack into its primitive. Other types are left alone.
   */
  protected void box(MethodVisitor mv, JvmType type, boolean unbox) {
    String primitive = getPrimitiveDescriptor(type.getKind());
    if (primitive == null) {
      return;
    }
    String wrapper = getWrapperClass(type.getKind());
    if (unbox) {
      mv.visitMethodInsn(INVOKEVIRTUAL, wrapper, getPrimitiveName(type.getKind()) + "Value", "()" + primitive, false);
    } else {
      mv.visitMethodInsn(INVOKESTATIC, wrapper, "valueOf", "(" + primitive + ")L" + wrapper + ";", false);
    }
  }

  /**
   * @return the signature of the type, with a primitive replaced by its wrapper (usable as a type
   * argument)
   */
  protected String getNonPrimitiveSignature(JvmType type) {
    if (getPrimitiveDescriptor(type.getKind()) != null) {
      return "L" + getWrapperClass(type.getKind()) + ";";
    }
    return type.hasSignature() ? type.getSignature() : type.getDescriptor();
  }

  private static String getPrimitiveDescriptor(JvmTypeKind kind) {
    switch (kind) {
      case INTEGER: return "I";
      case LONG: return "J";
      case SHORT: return "S";
      case BOOLEAN: return "Z";
      case BYTE: return "B";
      case CHARACTER: return "C";
      case FLOAT: return "F";
      case DOUBLE: return "D";
      default: return null;
    }
  }

  private static String getPrimitiveName(JvmTypeKind kind) {
    switch (kind) {
      case INTEGER: return "int";
      case LONG: return "long";
      case SHORT: return "short";
      case BOOLEAN: return "boolean";
      case BYTE: return "byte";
      case CHARACTER: return "char";
      case FLOAT: return "float";
      case DOUBLE: return "double";
      default: return null;
    }
  }

  /**
   * @return the wrapper class of a primitive kind, or null
   */
  private static String getWrapperClass(JvmTypeKind kind) {
    switch (kind) {
      case INTEGER: return "java/lang/Integer";
      case LONG: return "java/lang/Long";
      case SHORT: return "java/lang/Short";
      case BOOLEAN: return "java/lang/Boolean";
      case BYTE: return "java/lang/Byte";
      case CHARACTER: return "java/lang/Character";
      case FLOAT: return "java/lang/Float";
      case DOUBLE: return "java/lang/Double";
      default: return null;
    }
  }
}
