package com.priraro.beans.codegen;

import com.priraro.codegen.JvmType;

/**
 * Single property of a bean.
 */
public interface BeanPropertyDefinition {

    /**
     * Returns the name of this bean property.
     * @return Name of the bean property (e.g. firstName).
     */
    public abstract String getName();

    /**
     * Get the name of the getter method for this property.
     * @return Name of the getter method.
     */
    public abstract String getMethodName();

    /**
     * True if the property has a setter.
     * @return True if the property has a setter.
     */
    public abstract boolean hasSetter();

    /**
     * Get the JVM type for this property.
     * @return JVM type for the property.
     */
    public abstract JvmType getType();

    /**
     * Get the description for the current property.
     * @return Description of current property.
     */
    public String getDescription();

    /**
     * Is this property the reference property?
     * @return True if property is the reference property.
     */
    public abstract boolean isReferenceProperty();

    /**
     * Is this property used to generate <code>equals()</code>
     * @return True if property should be represented in <code>equals()</code>
     */
    public boolean isEqualsProperty();

    /**
     * Is this property used to generate <code>hashCode()</code>
     * @return True if property should be represented in <code>hashCode()</code>
     */
    public boolean isHashcodeProperty();

    /**
     * Is this property used to generate <code>toString()</code>
     * @return True if property should be represented in <code>toString()</code>
     */
    public boolean isToStringProperty();
    
    /**
     * Is this property excluded from its builder?
     * @return True if property should be excluded from its builder
     */
    public  boolean isExcludedBuilderProperty();
    
}
