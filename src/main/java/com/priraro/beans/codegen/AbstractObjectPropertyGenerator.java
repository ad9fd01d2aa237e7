/*
 * Declares the ten public methods of a generated class that reads and writes one property of a
 * bean. defineMethods opens each method on the ClassWriter in a fixed order with an erased
 * descriptor and a null signature, so no generated method carries generic type information. Each
 * ClassWriter overload passes its MethodVisitor to a same-named MethodVisitor overload that must
 * write the body. Those body overloads throw UnsupportedOperationException by default, so a
 * subclass has to override each of them before generation can finish. Unlike the factory
 * generator, this class holds no bean definition, so subclasses must supply any property data
 * themselves.
 */
package com.priraro.beans.codegen;

import com.priraro.codegen.AbstractCodeGenerator;
import com.priraro.codegen.LogHandler;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;

/**
 *  Abstract generate a class that will provide access to the specified bean property 
 */
public abstract class AbstractObjectPropertyGenerator extends AbstractCodeGenerator implements Constants {

    /**
     * Protected, so only subclasses can build one; only the log handler is taken, and it goes
     * straight to the base class.
     */
    protected AbstractObjectPropertyGenerator(LogHandler log) {
        super(log);
    }

    /**
     * Methods are added in this order; a body overload left at its default throws and stops every
     * method after it.
     */
    @Override
    protected void defineMethods(ClassWriter cw) {
        defineMethod_getName(cw);
        defineMethod_getGetMethodBinding( cw );
        defineMethod_getSetMethodBinding( cw );
        defineMethod_getType( cw );
        defineMethod_getDescription( cw );
        defineMethod_get( cw );
        defineMethod_set( cw );
        defineMethod_supportsReferences( cw );
        defineMethod_getReference( cw );
        defineMethod_setReference( cw );
    }

    protected void defineMethod_getName(ClassWriter cw) {
        // Name and description methods both return String and take no arguments, hence the same
        // descriptor.
        String methodDescriptor = "()Ljava/lang/String;";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getName", methodDescriptor, methodSignature, null);
        defineMethod_getName(mv);
    }

    protected void defineMethod_getGetMethodBinding(ClassWriter cw) {
        // The get and set bindings return java.lang.reflect.Method; the MethodVisitor overload
        // decides what value the emitted code returns.
        String methodDescriptor = "()Ljava/lang/reflect/Method;";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getGetMethodBinding", methodDescriptor, methodSignature, null);
        defineMethod_getGetMethodBinding(mv);
    }

    protected void defineMethod_getSetMethodBinding(ClassWriter cw) {
        String methodDescriptor = "()Ljava/lang/reflect/Method;";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getSetMethodBinding", methodDescriptor, methodSignature, null);
        defineMethod_getSetMethodBinding(mv);
    }

    protected void defineMethod_getType(ClassWriter cw) {
        // Return type comes from the TYPE_DESCRIPTOR constant and no generic signature is added.
        String methodDescriptor = "()" + TYPE_DESCRIPTOR;
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getType", methodDescriptor, methodSignature, null);
        defineMethod_getType(mv);
    }

    protected void defineMethod_getDescription(ClassWriter cw) {
        String methodDescriptor = "()Ljava/lang/String;";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getDescription", methodDescriptor, methodSignature, null);
        defineMethod_getDescription(mv);
    }

    protected void defineMethod_get(ClassWriter cw) {
        // The bean instance comes in as Object and the value goes out as Object, so callers must
        // cast to the real types.
        String methodDescriptor = "(Ljava/lang/Object;)Ljava/lang/Object;";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "get", methodDescriptor, methodSignature, null);
        defineMethod_get(mv);
    }

    protected void defineMethod_set(ClassWriter cw) {
        // The first Object is the bean and the second the new value; the method returns void.
        String methodDescriptor = "(Ljava/lang/Object;Ljava/lang/Object;)V";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "set", methodDescriptor, methodSignature, null);
        defineMethod_set(mv);
    }

    protected void defineMethod_supportsReferences(ClassWriter cw) {
        // The method takes no arguments and returns a primitive boolean, descriptor "()Z".
        String methodDescriptor = "()Z";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "supportsReferences", methodDescriptor, methodSignature, null);
        defineMethod_supportsReferences(mv);
    }

    protected void defineMethod_getReference(ClassWriter cw) {
        // The bean goes in as Object and the result type comes from VALUE_REFERENCE_DESCRIPTOR.
        String methodDescriptor = "(Ljava/lang/Object;)" + VALUE_REFERENCE_DESCRIPTOR;
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getReference", methodDescriptor, methodSignature, null);
        defineMethod_getReference(mv);
    }

    protected void defineMethod_setReference(ClassWriter cw) {
        // The descriptor lists the bean as Object and then the reference type, so the value must
        // be passed in that order.
        String methodDescriptor = "(Ljava/lang/Object;" + VALUE_REFERENCE_DESCRIPTOR + ")V";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "setReference", methodDescriptor, methodSignature, null);
        defineMethod_setReference(mv);
    }

    /**
     * The default throws UnsupportedOperationException; each body overload from here on behaves
     * the same until a subclass overrides it.
     */
    protected void defineMethod_getName(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getName\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_getGetMethodBinding(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getGetMethodBinding\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_getSetMethodBinding(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getSetMethodBinding\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_getType(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getType\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_getDescription(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getDescription\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_get(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_get\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_set(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_set\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_supportsReferences(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_supportsReferences\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_getReference(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getReference\" is considered abstract and needs to be overriden");
    }

    /**
     * Last body writer reached through defineMethods; the ClassWriter overload hands over its
     * visitor without visitCode or visitEnd, so the override must emit and close the whole method.
     */
    protected void defineMethod_setReference(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_setReference\" is considered abstract and needs to be overriden");
    }
}
