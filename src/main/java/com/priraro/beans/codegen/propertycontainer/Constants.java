/*
 * Holds string constants shared by the property-container code generator: suffixes for generated
 * class names, and the JVM names of the library types that generated bytecode refers to, each
 * paired with its field descriptor. A descriptor wraps the name from TypeUtils.getJvmName in the
 * class-type form "L" + name + ";", which ASM needs in field and method signatures.
 */
package com.priraro.beans.codegen.propertycontainer;

import com.priraro.codegen.TypeUtils;
import com.priraro.model.beans.BeanFactory;
import com.priraro.model.beans.BeanImplementation;
import com.priraro.model.beans.spi.PropertyContainer;
import com.priraro.model.beans.spi.PropertyContainerObjectProperty;

public interface Constants extends com.priraro.beans.codegen.Constants {
    public static final String IMPL_SUFFIX = "Impl";
    public static final String PROXY_SUFFIX = "Proxy";
    public static final String PROPERTY_SUFFIX = "Property";
    
    static final String PROPERTY_CONTAINER_OBJECT_PROPERTY_CLASS = TypeUtils.getJvmName(PropertyContainerObjectProperty.class);
    
    static final String PROPERTY_CONTAINER_CLASS = TypeUtils.getJvmName(PropertyContainer.class);
    /**
     * Used for the generated values field and for the init and constructor signatures that take a
     * container.
     */
    static final String PROPERTY_CONTAINER_DESCRIPTOR = "L" + PROPERTY_CONTAINER_CLASS + ";";
    
    static final String BEAN_IMPLEMENTATION_CLASS = TypeUtils.getJvmName(BeanImplementation.class);
    static final String BEAN_IMPLEMENTATION_DESCRIPTOR = "L" + BEAN_IMPLEMENTATION_CLASS + ";";

    static final String BEAN_FACTORY_CLASS = TypeUtils.getJvmName(BeanFactory.class);
    static final String BEAN_FACTORY_DESCRIPTOR = "L" + BEAN_FACTORY_CLASS + ";";
}
