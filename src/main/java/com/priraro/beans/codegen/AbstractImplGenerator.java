package com.priraro.beans.codegen;

import com.priraro.codegen.LogHandler;
import com.priraro.model.reflection.TypeUtilities;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;

/**
 * Abstract generator for classes that will represent the bean in code.
 */
public abstract class AbstractImplGenerator extends AbstractBeanCodeGenerator {

    public AbstractImplGenerator(LogHandler log, BeanDefinition definition) {
        super(log, definition);
    }

    /**
     * Adds methods to a Bean class to get at the properties.
     * @param cw  ClassWriter, never  null.
     */
    @Override
    protected void defineMethods(ClassWriter cw) {
        
        // Every property gets a getter, but a setter is emitted only when hasSetter() is true.
        for (BeanPropertyDefinition property : definition.getProperties()) {
            defineMethod_getPropertyValue(cw, property);
            if (property.hasSetter() == true) {
                defineMethod_setPropertyValue(cw, property);
            }
        }
        
        // Do we have any properties that are marked "equals"?
        boolean addEquals = false;
        // equals() is generated only if at least one property is marked; the loop stops at the
        // first match.
        for(BeanPropertyDefinition property : definition.getProperties()) {
            if (property.isEqualsProperty() == true) {
                addEquals = true;
                break;
            }
        }
        if (addEquals == true) {
            defineMethod_equals(cw);
        }

        // Checked independently of equals, so a bean can get equals() without hashCode() or the
        // reverse.
        boolean addHashCode = false;
        for(BeanPropertyDefinition property : definition.getProperties()) {
            if (property.isHashcodeProperty() == true) {
                addHashCode = true;
                break;
            }
        }
        if (addHashCode == true) {
            defineMethod_hashCode(cw );
        }

        // toString() likewise appears only when some property is flagged for it.
        boolean addToString = false;
        for(BeanPropertyDefinition property : definition.getProperties()) {
            if (property.isToStringProperty() == true) {
                addToString = true;
                break;
            }
        }
        if (addToString == true) {
            defineMethod_toString(cw );
        }

        /*
         * If we're serializable, then define the writeObject, readObject and
         * readObjectNoData methods.
         */
        if (definition.isSerializable()) {
            // All three serialization hooks are emitted together or not at all.
            defineMethod_writeObject( cw );
            defineMethod_readObject( cw );
            defineMethod_readObjectNoData( cw );
        }
}

    /**
     * Define the default getter method for the specified property.
     * @param cw  ClassWriter, never null
     * @param property Bean property meta-data
     */
    protected void defineMethod_getPropertyValue(ClassWriter cw, BeanPropertyDefinition property) {
        // The descriptor holds the erased type. The signature stays null unless the type has
        // generic information, so ASM writes no Signature attribute for plain types.
        String getMethodDescriptor = "()" + property.getType().getDescriptor();
        String getMethodSignature = null;
        if (property.getType().hasSignature()) {
            getMethodSignature = "()" + property.getType().getSignature();
        }
        // The getter name comes from getMethodName(), while the setter name is derived from
        // getName(), so the two need not match.
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, property.getMethodName(), getMethodDescriptor, 
                getMethodSignature, null);
        // The subclass writes the body into this visitor.
        defineMethod_getPropertyValue(mv, property);
    }

    /**
     * Override this method to define the getter method for the specified property.
     * In theory you could replace the method body to alter the behavior. 
     * @param mv MethodVistior
     * @param property Bean property meta-data
     */
    protected abstract void defineMethod_getPropertyValue(MethodVisitor mv, BeanPropertyDefinition property);

    /**
     * Define the default setter method for the specified property.
     * @param cw  ClassWriter, never null.
     * @param property Bean property meta-data
     */
    protected void defineMethod_setPropertyValue(ClassWriter cw, BeanPropertyDefinition property) {
        // Setters return void, e.g. a String property gives "(Ljava/lang/String;)V".
        String setMethodDescriptor = "(" + property.getType().getDescriptor() + ")V";
        String setMethodSignature = null;
        if (property.getType().hasSignature()) {
            setMethodSignature = "(" + property.getType().getSignature() + ")V";
        }
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, TypeUtilities.getBeanSetterName(property.getName()),
                setMethodDescriptor, setMethodSignature, null);
        defineMethod_setPropertyValue(mv, property);
    }

    /**
     * Override this method to define the setter method for the specified property.
     * In theory you could replace the method body to alter the behavior. 
     * @param mv MethodVistior
     * @param property Bean property meta-data
     */
    protected abstract void defineMethod_setPropertyValue(MethodVisitor mv, BeanPropertyDefinition property);
}
