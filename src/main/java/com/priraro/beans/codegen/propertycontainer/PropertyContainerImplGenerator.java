/*
 * Emits, through ASM, an implementation class for a bean whose property values all live in one
 * PropertyContainer, kept in a package-private field named values. The two constructors and both
 * deserialization hooks all fill that field through two private init methods. init() builds a
 * container from the factory class's static type field and passes it to init(PropertyContainer),
 * which only stores it. Getters and setters call get and set on the container by property name,
 * with casting and boxing. toString, hashCode and equals each read a selected subset of properties
 * from the same container.
 */
package com.priraro.beans.codegen.propertycontainer;

import com.priraro.beans.codegen.AbstractImplGenerator;
import com.priraro.beans.codegen.BeanDefinition;
import com.priraro.beans.codegen.BeanPropertyDefinition;
import com.priraro.codegen.LogHandler;

import java.util.LinkedList;
import java.util.List;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class PropertyContainerImplGenerator extends AbstractImplGenerator implements Constants {

    /**
     * Internal name of the generated class; declareNestedTypes assumes it is factoryClass plus one
     * separator character and the simple name.
     */
    private final String implClass;
    private final String factoryClass;
    private final String beanDescriptor;

    public PropertyContainerImplGenerator(LogHandler log,
                                   BeanDefinition definition,
                                   String factoryClass,
                                   String implClass) {
        super(log, definition);
        this.implClass = implClass;
        this.factoryClass = factoryClass;
        // Descriptor of the bean type, passed as the value of the BeanImplementation annotation on
        // the generated class.
        this.beanDescriptor = "L" + definition.getBeanClass() + ";";
    }

    @Override
    protected void beginClassDeclaration(ClassWriter cw) {
        // Access is ACC_SUPER alone, so the class is not public; it extends the base class and
        // implements the bean type.
        cw.visit(Opcodes.V1_6, ACC_SUPER, implClass, null, definition.getBaseClass(), new String[]{definition.getBeanClass()});
        AnnotationVisitor av;
        // Runtime-visible annotation whose value is the bean type, so the implementation can be
        // linked back to its bean at run time.
        av = cw.visitAnnotation(BEAN_IMPLEMENTATION_DESCRIPTOR, true);
        av.visit("value", Type.getType(beanDescriptor));
        av.visitEnd();
        addGeneratedAnnotation();
    }

    @Override
    protected void declareNestedTypes(ClassWriter cw) {
        super.declareNestedTypes(cw);
        // The implementation is a nested class of the factory; its simple name follows the '$'
        cw.visitInnerClass(implClass, factoryClass, implClass.substring(factoryClass.length() + 1), ACC_PRIVATE + ACC_STATIC);
    }

    @Override
    protected void declareFields(ClassWriter cw) {
        super.declareFields(cw);
        // Access 0 makes the field package-private; it starts null, and only
        // init(PropertyContainer) assigns it.
        cw.visitField(0, "values", PROPERTY_CONTAINER_DESCRIPTOR, null, null);
    }

    @Override
    protected void defineMethods(ClassWriter cw) {
        super.defineMethods(cw);
        // Both init methods must be emitted, because the constructors, readObject and
        // readObjectNoData call them with INVOKESPECIAL.
        defineMethod_init_default(cw);
        defineMethod_init(cw);
    }

    protected void defineMethod_init_default(ClassWriter cw) {
        defineMethod_init_default(cw.visitMethod(ACC_PRIVATE, "init", "()V", null, null));
    }


    protected void defineMethod_init(ClassWriter cw) {
        defineMethod_init(cw.visitMethod(ACC_PRIVATE, "init", "(" + PROPERTY_CONTAINER_DESCRIPTOR + ")V", null, null));
    }


    /**
     * Stores local slot 1, the container argument, into values as given.
     */
    protected void defineMethod_init(MethodVisitor mv) {
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitFieldInsn(PUTFIELD, implClass, "values", PROPERTY_CONTAINER_DESCRIPTOR);
        mv.visitInsn(RETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    /**
     * Builds new PropertyContainer(ObjectFactory.get(factory.type)) and hands it to
     * init(PropertyContainer). `this` is pushed first so that it lies under the new container when
     * the final call consumes both.
     */
    protected void defineMethod_init_default(MethodVisitor mv) {
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);

        mv.visitTypeInsn(NEW, PROPERTY_CONTAINER_CLASS);
        // DUP leaves one container reference for the constructor call and one to pass to init.
        mv.visitInsn(DUP);

        // The factory class must declare a static field named type with TYPE_DESCRIPTOR, or the
        // generated code fails to link.
        mv.visitFieldInsn(GETSTATIC, factoryClass, "type", TYPE_DESCRIPTOR);
        mv.visitMethodInsn(INVOKESTATIC, OBJECT_FACTORY_CLASS, "get", "(" + TYPE_DESCRIPTOR + ")" + OBJECT_FACTORY_DESCRIPTOR);

        mv.visitMethodInsn(INVOKESPECIAL, PROPERTY_CONTAINER_CLASS, "<init>", "(" + OBJECT_FACTORY_DESCRIPTOR + ")V");

        mv.visitMethodInsn(INVOKESPECIAL, implClass, "init", "(" + PROPERTY_CONTAINER_DESCRIPTOR + ")V");


        mv.visitInsn(RETURN);
        
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    @Override
    protected void defineMethod_readObject(MethodVisitor mv) {
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, implClass, "init", "()V");

        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, implClass, "values", PROPERTY_CONTAINER_DESCRIPTOR);

        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEVIRTUAL, PROPERTY_CONTAINER_CLASS, "deserializeValues", "(Ljava/io/ObjectInputStream;)V");
        mv.visitInsn(RETURN);

        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    @Override
    protected void defineMethod_writeObject(MethodVisitor mv) {
        mv.visitCode();

        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, implClass, "values", PROPERTY_CONTAINER_DESCRIPTOR);

        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEVIRTUAL, PROPERTY_CONTAINER_CLASS, "serializeValues", "(Ljava/io/ObjectOutputStream;)V");
        mv.visitInsn(RETURN);

        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    @Override
    protected void defineMethod_readObjectNoData(MethodVisitor mv) {
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, implClass, "init", "()V");
        mv.visitInsn(RETURN);

        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    @Override
    protected void defineMethod_getPropertyValue(MethodVisitor mv, BeanPropertyDefinition property) {
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, implClass, "values", PROPERTY_CONTAINER_DESCRIPTOR);
        mv.visitLdcInsn(property.getName());
        mv.visitMethodInsn(INVOKEVIRTUAL, PROPERTY_CONTAINER_CLASS, "get", "(Ljava/lang/String;)Ljava/lang/Object;");
        cast(mv, property.getType());
        mv.visitInsn(getReturnOpcode(property.getType()));
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    @Override
    protected void defineMethod_setPropertyValue(MethodVisitor mv, BeanPropertyDefinition property) {
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, implClass, "values", PROPERTY_CONTAINER_DESCRIPTOR);
        mv.visitLdcInsn(property.getName());
        // The load opcode is picked from the property type, and box then wraps primitive values so
        // that set(String, Object) receives an object.
        mv.visitVarInsn(getLoadOpcode(property.getType()), 1);
        box(mv, property.getType(), false);
        mv.visitMethodInsn(INVOKEVIRTUAL, PROPERTY_CONTAINER_CLASS, "set", "(Ljava/lang/String;Ljava/lang/Object;)V");
        mv.visitInsn(RETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }
    

    @Override
    protected void defineConstructors(ClassWriter cw) {
        defineConstructor_default(cw);
        defineConstructor_propertyContainer(cw);        
    }

    @Override
    protected void defineConstructor_default(MethodVisitor mv) {
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, definition.getBaseClass(), "<init>", "()V");

        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, implClass, "init", "()V");
        mv.visitInsn(RETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    protected void defineConstructor_propertyContainer(ClassWriter cw) {
        defineConstructor_propertyContainer(cw.visitMethod(ACC_PUBLIC, "<init>", "(" + PROPERTY_CONTAINER_DESCRIPTOR + ")V", null, null));
    }
    
    
    /**
     * Same order as the default constructor, but the caller's container is stored instead of a new
     * one being created.
     */
    protected void defineConstructor_propertyContainer(MethodVisitor mv) {
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, definition.getBaseClass(), "<init>", "()V");

        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKESPECIAL, implClass, "init", "(" + PROPERTY_CONTAINER_DESCRIPTOR + ")V");
        mv.visitInsn(RETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    @Override
    protected void defineMethod_toString(MethodVisitor mv) {
        mv.visitCode();
        mv.visitTypeInsn(NEW, "java/lang/StringBuilder");
        mv.visitInsn(DUP);
        mv.visitMethodInsn(INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "()V");

        mv.visitLdcInsn(definition.getSimpleName() + " { ");
        mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");

        boolean first = true;
        for (BeanPropertyDefinition property : definition.getProperties()) {
            if (property.isToStringProperty()) {
                // The separator is decided while generating: the first marked property gets no
                // leading ", ".
                mv.visitLdcInsn((!first ? ", " : "") + property.getName() + " : ");
                mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");

                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD, implClass, "values", PROPERTY_CONTAINER_DESCRIPTOR);
                mv.visitLdcInsn(property.getName());

                if (property.isReferenceProperty()) {
                    mv.visitMethodInsn(INVOKEVIRTUAL, PROPERTY_CONTAINER_CLASS, "getReference", "(Ljava/lang/String;)" + VALUE_REFERENCE_DESCRIPTOR);
                } else {
                    mv.visitMethodInsn(INVOKEVIRTUAL, PROPERTY_CONTAINER_CLASS, "get", "(Ljava/lang/String;)Ljava/lang/Object;");
                }

                mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/Object;)Ljava/lang/StringBuilder;");
                first = false;
            }
        }
        mv.visitLdcInsn(" }");
        mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
        mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;");
        mv.visitInsn(ARETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    @Override
    protected void defineMethod_hashCode(ClassWriter cw) {
        defineMethod_hashCodeProperties(cw);
        super.defineMethod_hashCode(cw);
    }

    protected void defineMethod_hashCodeProperties(ClassWriter cw) {
        defineMethod_hashCodeProperties(cw.visitMethod(ACC_PRIVATE, "hashCodeProperties", "()[Ljava/lang/Object;", null, null));
    }

    /**
     * Example: with two hashCode properties the array has length 3, where slots 0 and 1 hold the
     * values and slot 2 holds the implementation class. Including the class mixes it into the
     * hash. The SIPUSH operands limit the count to 32767.
     */
    protected void defineMethod_hashCodeProperties(MethodVisitor mv) {
        List<BeanPropertyDefinition> hashCodeProperties = new LinkedList<BeanPropertyDefinition>();
        for (BeanPropertyDefinition property : definition.getProperties()) {
            if (property.isHashcodeProperty()) {
                hashCodeProperties.add(property);
            }
        }

        mv.visitCode();
        // One extra slot at the end holds the implementation class
        mv.visitIntInsn(SIPUSH, hashCodeProperties.size()+1);
        mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");

        int index = 0;
        for (BeanPropertyDefinition property : hashCodeProperties) {
            mv.visitInsn(DUP);
            mv.visitIntInsn(SIPUSH, index++);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, implClass, "values", PROPERTY_CONTAINER_DESCRIPTOR);
            mv.visitLdcInsn(property.getName());

            if (property.isReferenceProperty()) {
                mv.visitMethodInsn(INVOKEVIRTUAL, PROPERTY_CONTAINER_CLASS, "getReference", "(Ljava/lang/String;)" + VALUE_REFERENCE_DESCRIPTOR);
            } else {
                mv.visitMethodInsn(INVOKEVIRTUAL, PROPERTY_CONTAINER_CLASS, "get", "(Ljava/lang/String;)Ljava/lang/Object;");
            }
            mv.visitInsn(AASTORE);
        }
        mv.visitInsn(DUP);
        mv.visitIntInsn(SIPUSH, hashCodeProperties.size());
        // An LDC of a Type constant loads the java.lang.Class object for the implementation class
        // at run time.
        mv.visitLdcInsn(Type.getType("L"+implClass+";"));
        mv.visitInsn(AASTORE);

        mv.visitInsn(ARETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    @Override
    protected void defineMethod_hashCode(MethodVisitor mv) {
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, implClass, "hashCodeProperties", "()[Ljava/lang/Object;");

        mv.visitMethodInsn(INVOKESTATIC, "java/util/Arrays", "deepHashCode", "([Ljava/lang/Object;)I");

        mv.visitInsn(IRETURN);
        mv.visitMaxs(1, 1);
        mv.visitEnd();        
    }

    @Override
    protected void defineMethod_equals(ClassWriter cw) {
        defineMethod_equalsProperties(cw);
        super.defineMethod_equals(cw);
    }

    protected void defineMethod_equalsProperties(ClassWriter cw) {
        defineMethod_equalsProperties(cw.visitMethod(ACC_PRIVATE, "equalsProperties", "()[Ljava/lang/Object;", null, null));
    }

    /**
     * There is no class slot here because equals already checks instanceof. If no property is
     * marked, the array is empty, so any two instances are equal.
     */
    protected void defineMethod_equalsProperties(MethodVisitor mv) {
        List<BeanPropertyDefinition> equalsProperties = new LinkedList<BeanPropertyDefinition>();
        for (BeanPropertyDefinition property : definition.getProperties()) {
            if (property.isEqualsProperty()) {
                equalsProperties.add(property);
            }
        }

        mv.visitCode();
        mv.visitIntInsn(SIPUSH, equalsProperties.size());
        mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");

        int index = 0;
        for (BeanPropertyDefinition property : equalsProperties) {
            mv.visitInsn(DUP);
            mv.visitIntInsn(SIPUSH, index++);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, implClass, "values", PROPERTY_CONTAINER_DESCRIPTOR);
            mv.visitLdcInsn(property.getName());

            if (property.isReferenceProperty()) {
                mv.visitMethodInsn(INVOKEVIRTUAL, PROPERTY_CONTAINER_CLASS, "getReference", "(Ljava/lang/String;)" + VALUE_REFERENCE_DESCRIPTOR);
            } else {
                mv.visitMethodInsn(INVOKEVIRTUAL, PROPERTY_CONTAINER_CLASS, "get", "(Ljava/lang/String;)Ljava/lang/Object;");
            }
            mv.visitInsn(AASTORE);
        }

        mv.visitInsn(ARETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();        
    }

    @Override
    protected void defineMethod_equals(MethodVisitor mv) {
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 1);
        mv.visitTypeInsn(INSTANCEOF, implClass);

        Label returnFalse = new Label();
        mv.visitJumpInsn(IFEQ, returnFalse);

        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 1);
        Label returnTrue = new Label();
        mv.visitJumpInsn(IF_ACMPEQ, returnTrue);

        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, implClass, "equalsProperties", "()[Ljava/lang/Object;");
        mv.visitVarInsn(ALOAD, 1);
        mv.visitTypeInsn(CHECKCAST, implClass);
        mv.visitMethodInsn(INVOKESPECIAL, implClass, "equalsProperties", "()[Ljava/lang/Object;");
        mv.visitMethodInsn(INVOKESTATIC, "java/util/Arrays", "deepEquals", "([Ljava/lang/Object;[Ljava/lang/Object;)Z");

        mv.visitJumpInsn(IFEQ, returnFalse);

        mv.visitLabel(returnTrue);
        // At both branch targets the stack is empty; at end one int result is on the stack, so
        // that frame is F_SAME1 with INTEGER.
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);

        mv.visitInsn(ICONST_1);

        Label end = new Label();
        mv.visitJumpInsn(GOTO, end);

        mv.visitLabel(returnFalse);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);

        mv.visitInsn(ICONST_0);

        mv.visitLabel(end);
        mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[]{Opcodes.INTEGER});

        mv.visitInsn(IRETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();        
    }

    @Override
    public String getGeneratedClassName() {
        return implClass;
    }
}
