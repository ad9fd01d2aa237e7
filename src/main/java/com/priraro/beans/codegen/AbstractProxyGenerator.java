package com.priraro.beans.codegen;

import com.priraro.codegen.LogHandler;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;

/**
 * Generate a class that will implement remote methods.
 */
public abstract class AbstractProxyGenerator extends AbstractBeanCodeGenerator {

    public AbstractProxyGenerator(LogHandler log, BeanDefinition definition) {
        super(log, definition);
    }

    /**
     * Defines a getter for each property of the bean.
     * @param cw Class writer used to generate a property definition.
     */
    @Override
    protected void defineMethods( ClassWriter cw ){
        
        // Only getters are emitted here; no setters, equals, hashCode, toString or serialization
        // hooks are added, unlike AbstractImplGenerator.
        for (BeanPropertyDefinition property : definition.getProperties()) {
            defineMethod_getPropertyValue(cw, property);
        }

    }
    
    protected void defineMethod_getPropertyValue(ClassWriter cw, BeanPropertyDefinition property) {
        // Same rule as the impl generator: the erased descriptor is always set, and the signature
        // only when the type is generic.
        String getMethodDescriptor = "()" + property.getType().getDescriptor();
        String getMethodSignature = null;
        if (property.getType().hasSignature()) {
            getMethodSignature = "()" + property.getType().getSignature();
        }
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, property.getMethodName(), getMethodDescriptor, 
                getMethodSignature, null);
        defineMethod_getPropertyValue(mv, property);
    }


    /**
     * Implements the getter for the supplied property.
     * @param mv MethodVisitor for a bean property.
     * @param property Bean property.
     */
    abstract protected void defineMethod_getPropertyValue(MethodVisitor mv, BeanPropertyDefinition property);

}
