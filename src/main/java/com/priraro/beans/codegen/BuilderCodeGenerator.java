/*
 * Emits, through ASM, the bytecode of a builder class for one bean definition. The generated
 * builder holds a private map from bean property objects to the values or value references given
 * for them, plus a factory for the bean obtained in its constructor. Each setter-style method
 * records one entry and returns the builder so calls can chain, reset empties the map, and build
 * creates a bean through the factory and applies every recorded entry to it. The overridden hooks
 * each write one part of the class into the ClassWriter they are given. Every generated method
 * depends on the values and factory fields declared in declareFields having exactly those names
 * and descriptors.
 */
package com.priraro.beans.codegen;

import com.priraro.codegen.LogHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * This class generates ByteCode definitions for Builder objects.
 * For details see {@link AbstractBeanCodeGenerator}.
 */
public class BuilderCodeGenerator extends AbstractBeanCodeGenerator
{
  /**
   * JVM descriptors precomputed from the definition's internal class names: a bean a/Person gives
   * La/Person;. They serve as return types and field types of the generated members.
   */
  private final String beanDescriptor;
  private final String builderDescriptor;
  /**
   * Generic signature of the factory field with the bean descriptor as its only type argument, so
   * reflection sees the factory parameterized by the bean class.
   */
  private final String objectFactorySignature;

  public BuilderCodeGenerator(LogHandler log, BeanDefinition definition)
  {
    super(log, definition);
    this.beanDescriptor = "L"+ definition.getBeanClass() +";";
    this.builderDescriptor = "L"+ definition.getBuilderClass() +";";
    this.objectFactorySignature = "L" + OBJECT_FACTORY_CLASS + "<" + beanDescriptor + ">;";
  }

  @Override
  protected void beginClassDeclaration(ClassWriter cw)
  {
    // ACC_SUPER (0x20) leaves the low bit clear, so incrementing sets the public flag without
    // disturbing it; a non-public builder stays package-private.
    int access = Opcodes.ACC_SUPER;
    if (definition.isBuilderPublic()) {
      access++; //accounts for ACC_PUBLIC == 1
    }
    // Targets class file version 50 (Java 6), with java/lang/Object as superclass and no
    // interfaces or generic class signature.
    cw.visit(Opcodes.V1_6, access,
      definition.getBuilderClass(), null, OBJECT_CLASS, null);
    addGeneratedAnnotation();
  }

  @Override
  protected void defineConstructors(ClassWriter cw)
  {
    defineConstructor_default(cw);
  }

  @Override
  protected void defineMethods(ClassWriter cw)
  {
    // reset and build are generated before any property method; the property methods that follow
    // come out in HashMap iteration order, which is unspecified.
    defineMethod_reset(cw);
    defineMethod_build(cw);
    // we need to keep track which properties ended up with _ prefix
    Set<String> prefixedProperties = new HashSet<>();

    // create map of properties to be generated, with prefixed method names for
    // reserved Java properties
    Map<String,BeanPropertyDefinition> properties = new HashMap<>();
    // The first pass keys every non-excluded property by its own name, so the second pass can see
    // every name a renamed method could clash with; a later property with a duplicate name
    // replaces the earlier one.
    for (BeanPropertyDefinition property: definition.getProperties()) {
      if (!property.isExcludedBuilderProperty()) {
        properties.put(property.getName(), property);
      }
    }
    for (BeanPropertyDefinition property: definition.getProperties()) {
      if (!property.isExcludedBuilderProperty()) {
        String methodName = property.getName();
        if (RESERVED_WORDS.contains(property.getName())) {
          // The reserved name is removed before probing so it never blocks its own prefixed form.
          properties.remove(property.getName());
          // need to check that there is no already generated property method,
          // either from Java reserved property or based on bean property rules
          methodName = "_"+methodName;
          // Prefixes underscores until the candidate is free: for a reserved property p, _p is
          // kept unless the map holds a key equal to _p in lower case or another reserved property
          // already took _p, in which case __p is tried, and so on. Because || short-circuits,
          // prefixedProperties records a name only once it passes the map check, and that add is
          // what claims it.
          while (properties.containsKey(methodName.toLowerCase()) ||
            !prefixedProperties.add(methodName)) {
            methodName = "_"+methodName;
          }
          log.warn(definition.getFriendlyName()+": property "+property.getName()
            +" is a Java reserved word, so the builder method will instead be "
            +methodName+". Consider using another bean property name");
          // Only the generated method is renamed, so from here on the map key no longer equals
          // property.getName().
          properties.put(methodName, property);
        }
      }
    }

    // Each entry yields a value setter, plus an overload taking a value reference when the
    // property is a reference property; both use the map key as the method name.
    for (Map.Entry<String, BeanPropertyDefinition> entry : properties.entrySet()) {
      defineMethod_setPropertyValue(cw, entry.getKey(), entry.getValue());
      if (entry.getValue().isReferenceProperty()) {
        defineMethod_setPropertyValueReference(cw, entry.getKey(), entry.getValue());
      }
    }
  }

  protected void defineMethod_setPropertyValue(ClassWriter cw, String methodName, BeanPropertyDefinition property)
  {
    String descriptor = "("+property.getType().getDescriptor()+")"+builderDescriptor;
    String signature  = null;
    if (property.getType().hasSignature()) {
      signature = "("+property.getType().getSignature()+")"+builderDescriptor;
    }
    defineMethod_setPropertyValue(cw.visitMethod(
      Opcodes.ACC_PUBLIC, methodName, descriptor, signature, null), property);
  }
  
  /**
   * Writes the setter body, which stores the argument in values under the property object the
   * factory returns for the property's own name, not the possibly prefixed method name.
   */
  protected void defineMethod_setPropertyValue(MethodVisitor mv, BeanPropertyDefinition property)
  {
    //values.put(factory.getProperty("name"), name)
    mv.visitCode();
    mv.visitVarInsn(Opcodes.ALOAD, 0); //this
    mv.visitFieldInsn(Opcodes.GETFIELD, definition.getBuilderClass(), "values", "Ljava/util/Map;");
    mv.visitVarInsn(Opcodes.ALOAD, 0); //this
    mv.visitFieldInsn(Opcodes.GETFIELD, definition.getBuilderClass(), "factory", OBJECT_FACTORY_DESCRIPTOR);
    mv.visitLdcInsn(property.getName());
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, OBJECT_FACTORY_CLASS, "getProperty", "(Ljava/lang/String;)"+ OBJECT_PROPERTY_DESCRIPTOR);
    //load value
    mv.visitVarInsn(getLoadOpcode(property.getType()), 1);
    //box if needed
    box(mv, property.getType(), false);
    // Map.put receives the key and the argument from slot 1. getLoadOpcode picked the load
    // instruction matching the argument's type, and box wrapped a primitive, because put accepts
    // only references.
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    // Discards the previous value that put returns; a second call for the same property overwrites
    // the first.
    mv.visitInsn(Opcodes.POP);
    //return this
    mv.visitVarInsn(Opcodes.ALOAD, 0); //this
    mv.visitInsn(Opcodes.ARETURN);
    
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  protected void defineMethod_setPropertyValueReference(ClassWriter cw, String methodName, BeanPropertyDefinition property)
  {
    // The overload's erased descriptor takes a ValueReference. Its signature uses the
    // non-primitive form of the property type as the type argument, since generic arguments cannot
    // be primitive.
    defineMethod_setPropertyValueReference(cw.visitMethod(
      Opcodes.ACC_PUBLIC, methodName, "("+VALUE_REFERENCE_DESCRIPTOR+")"+builderDescriptor,
      "(L"+VALUE_REFERENCE_CLASS+"<" + getNonPrimitiveSignature(property.getType()) + ">;)"+builderDescriptor, null), property);
  }

  /**
   * Same body as the value setter, except that the argument is already an object, so it is loaded
   * with ALOAD and never boxed; build tells the two kinds of entry apart with instanceof.
   */
  protected void defineMethod_setPropertyValueReference(MethodVisitor mv, BeanPropertyDefinition property)
  {
    //values.put(factory.getProperty("name"), reference)
    mv.visitCode();
    mv.visitVarInsn(Opcodes.ALOAD, 0); //this
    mv.visitFieldInsn(Opcodes.GETFIELD, definition.getBuilderClass(), "values", "Ljava/util/Map;");
    mv.visitVarInsn(Opcodes.ALOAD, 0); //this
    mv.visitFieldInsn(Opcodes.GETFIELD, definition.getBuilderClass(), "factory", OBJECT_FACTORY_DESCRIPTOR);
    mv.visitLdcInsn(property.getName());
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, OBJECT_FACTORY_CLASS, "getProperty", "(Ljava/lang/String;)"+ OBJECT_PROPERTY_DESCRIPTOR);
    //load value
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    //put
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    mv.visitInsn(Opcodes.POP);
    //return this
    mv.visitVarInsn(Opcodes.ALOAD, 0); //this
    mv.visitInsn(Opcodes.ARETURN);

    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  protected void defineMethod_reset(ClassWriter cw)
  {
    defineMethod_reset(cw.visitMethod(Opcodes.ACC_PUBLIC, "reset", "()V", null, null));
  }

  /**
   * The generated reset clears only the recorded values and keeps the factory, so the same builder
   * can be filled again for another build.
   */
  protected void defineMethod_reset(MethodVisitor mv)
  {
    //values.clear();
    mv.visitCode();
    mv.visitVarInsn(Opcodes.ALOAD, 0); //this
    mv.visitFieldInsn(Opcodes.GETFIELD, definition.getBuilderClass(), "values", "Ljava/util/Map;");
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "clear", "()V");
    mv.visitInsn(Opcodes.RETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  protected void defineMethod_build(ClassWriter cw)
  {
    defineMethod_build(cw.visitMethod(Opcodes.ACC_PUBLIC, "build", "()"+beanDescriptor, null, null));
  }

  /**
   * The generated build creates a new bean through the factory, then walks the map entries,
   * calling setReference for values that are value references and set for all others, and returns
   * the bean. The map is not cleared, so repeated builds reapply the same values to fresh
   * instances.
   */
  protected void defineMethod_build(MethodVisitor mv)
  {
    mv.visitCode();
    //Bean instance = (Bean) factory.create();
    mv.visitVarInsn(Opcodes.ALOAD, 0); //this
    mv.visitFieldInsn(Opcodes.GETFIELD, definition.getBuilderClass(), "factory", OBJECT_FACTORY_DESCRIPTOR);
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, OBJECT_FACTORY_CLASS, "create", "()Ljava/lang/Object;");
    mv.visitTypeInsn(Opcodes.CHECKCAST, definition.getBeanClass());
    // Local slots: 0 this, 1 instance, 2 iterator, 3 entry, 4 key, 5 value. The stack map frames
    // below describe exactly this layout, so any change to the slots must be matched there.
    mv.visitVarInsn(Opcodes.ASTORE, 1); //instance
    //Iterator<Map.Entry<Property, Object>> iter = values.entrySet().iterator();
    mv.visitVarInsn(Opcodes.ALOAD, 0); //this
    mv.visitFieldInsn(Opcodes.GETFIELD, definition.getBuilderClass(), "values", "Ljava/util/Map;");
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "entrySet", "()Ljava/util/Set;");
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Set", "iterator", "()Ljava/util/Iterator;");

    mv.visitVarInsn(Opcodes.ASTORE, 2);
    //while (iter.hasNext()) {
    Label l0 = new Label();
    mv.visitLabel(l0);
    // Loop-head frame: relative to the method's initial frame, which holds only this, it appends
    // the bean instance and the iterator.
    mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] {definition.getBeanClass(), "java/util/Iterator"}, 0, null);
    mv.visitVarInsn(Opcodes.ALOAD, 2);
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z");
    Label l1 = new Label();
    mv.visitJumpInsn(Opcodes.IFEQ, l1);
    //Map.Entry<Property, Object> entry = iter.next();
    mv.visitVarInsn(Opcodes.ALOAD, 2);
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;");
    mv.visitTypeInsn(Opcodes.CHECKCAST, "java/util/Map$Entry");
    mv.visitVarInsn(Opcodes.ASTORE, 3);
    //Property key = entry.getKey();
    mv.visitVarInsn(Opcodes.ALOAD, 3);
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map$Entry", "getKey", "()Ljava/lang/Object;");
    mv.visitTypeInsn(Opcodes.CHECKCAST, OBJECT_PROPERTY_CLASS);
    mv.visitVarInsn(Opcodes.ASTORE, 4);
    //Object value = entry.getValue();
    mv.visitVarInsn(Opcodes.ALOAD, 3);
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map$Entry", "getValue", "()Ljava/lang/Object;");
    mv.visitVarInsn(Opcodes.ASTORE, 5);
    //if (value instanceof ValueReference) {
    mv.visitVarInsn(Opcodes.ALOAD, 5);
    mv.visitTypeInsn(Opcodes.INSTANCEOF, VALUE_REFERENCE_CLASS);
    Label l2 = new Label();
    mv.visitJumpInsn(Opcodes.IFEQ, l2);
    //key.setReference(instance, (ValueReference<?>)value);
    mv.visitVarInsn(Opcodes.ALOAD, 4);
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitVarInsn(Opcodes.ALOAD, 5);
    mv.visitTypeInsn(Opcodes.CHECKCAST, VALUE_REFERENCE_CLASS);
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, OBJECT_PROPERTY_CLASS, "setReference", "(Ljava/lang/Object;" + VALUE_REFERENCE_DESCRIPTOR + ")V");
    Label l3 = new Label();
    mv.visitJumpInsn(Opcodes.GOTO, l3);
    mv.visitLabel(l2);
    // Else-branch frame: appends entry, key and value to the loop-head frame. The stack is empty
    // here because IFEQ consumed the instanceof result.
    mv.visitFrame(Opcodes.F_APPEND,3, new Object[] {"java/util/Map$Entry", OBJECT_PROPERTY_CLASS, "java/lang/Object"}, 0, null);
    mv.visitVarInsn(Opcodes.ALOAD, 4);
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitVarInsn(Opcodes.ALOAD, 5);
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, OBJECT_PROPERTY_CLASS, "set", "(Ljava/lang/Object;Ljava/lang/Object;)V");
    mv.visitLabel(l3);
    // After either branch, chops the three per-iteration locals, restoring the loop-head layout
    // before jumping back.
    mv.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
    mv.visitJumpInsn(Opcodes.GOTO, l0);
    //return instance;
    mv.visitLabel(l1);
    // The loop exit is reached from the hasNext test, where the last frame held instance and
    // iterator; chopping one local leaves this and instance for the return.
    mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitInsn(Opcodes.ARETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  @Override
  protected void declareNestedTypes(ClassWriter cw)
  {
    super.declareNestedTypes(cw);
    // Records Map.Entry in the InnerClasses attribute, because build casts to java/util/Map$Entry
    // and calls methods on it.
    cw.visitInnerClass("java/util/Map$Entry", "java/util/Map", "Entry",
      Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT);
  }

  @Override
  protected void declareFields(ClassWriter cw)
  {
    // Both added fields are private and final and are assigned once in the generated constructor;
    // values gets the generic signature Map<property, Object>.
    super.declareFields(cw);
    //values: Map<Property, Object>
    cw.visitField(Opcodes.ACC_FINAL | Opcodes.ACC_PRIVATE, "values", "Ljava/util/Map;", "Ljava/util/Map<"+OBJECT_PROPERTY_DESCRIPTOR+"Ljava/lang/Object;>;", null).visitEnd();
    //factory: ObjectFactory<...>
    cw.visitField(Opcodes.ACC_FINAL | Opcodes.ACC_PRIVATE, "factory", OBJECT_FACTORY_DESCRIPTOR, objectFactorySignature, null).visitEnd();
  }

  @Override
  protected void defineConstructor_default(MethodVisitor mv)
  {
    mv.visitCode();
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    // Chains to Object's constructor, matching the superclass set in beginClassDeclaration.
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V");
    //values = new HashMap<Property, Object>();
    mv.visitVarInsn(Opcodes.ALOAD, 0); //this
    mv.visitTypeInsn(Opcodes.NEW, "java/util/HashMap");
    mv.visitInsn(Opcodes.DUP);
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/HashMap", "<init>", "()V");
    mv.visitFieldInsn(Opcodes.PUTFIELD, definition.getBuilderClass(), "values", "Ljava/util/Map;");
    //factory = ObjectFactory.get(Bean.class);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    // LDC of the bean's Type pushes its Class object, the bytecode form of Bean.class, which
    // ObjectFactory.get takes and whose result is stored in factory.
    mv.visitLdcInsn(Type.getType(beanDescriptor));
    mv.visitMethodInsn(Opcodes.INVOKESTATIC, OBJECT_FACTORY_CLASS, "get", "(Ljava/lang/Class;)"+ OBJECT_FACTORY_DESCRIPTOR);
    mv.visitFieldInsn(Opcodes.PUTFIELD, definition.getBuilderClass(), "factory", OBJECT_FACTORY_DESCRIPTOR);
    mv.visitInsn(Opcodes.RETURN);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }
  
  @Override
  public String getGeneratedClassName()
  {
    // The builder's internal name, with slashes separating packages.
    return definition.getBuilderClass();
  }
}
