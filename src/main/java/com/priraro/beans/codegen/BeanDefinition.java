package com.priraro.beans.codegen;

import java.util.Collection;

/**
 * Bean meta-data.
 */
public interface BeanDefinition {
    /**
     * Get the bean class in JVM format e.g. com/priraro/myBean.
     * @return JVM class name for the generated class.
     */
    public abstract String getBeanClass();

    /**
     * Get the user visible class name.
     * @return Simple name of class.
     */
     public abstract String getFriendlyName();

    /**
     * Get the simple name for the POJO.
     * @return Simple name of POJO (e.g. "Employee")
     */
    public abstract String getSimpleName();

    /**
     * Get the short name of the bean.
     * @return Short name of the bean.
     */
    public abstract String getShortName();

    /**
     * Get the description of the bean.
     * @return Description of bean.
     */
    public String getDescription();
    
    /**
     * Get the base class for the generated object.
     * @return Base class in JVM format.
     */
    public abstract String getBaseClass();

    /**
     * Get the interfaces associated with the generated bean. 
     * @return Array of interfaces in JVM format.
     */
    public abstract String[] getInterfaces();

    /**
     * Get the name of the builder class.
     * @return Name of the builder class in JVM format e.g. com/priraro/myBeanBuilder.
     */
    public abstract String getBuilderClass();

    /**
     * Is this bean a remote object?
     * @return true if object is remote otherwise false.
     */
    public abstract boolean isRemote();

    /**
     * Is this bean serializable?
     * @return True if a serializable object, otherwise false.
     */
    public abstract boolean isSerializable();

    /**
     * Identifies how to generate or ignore a builder for the bean
     * @return Enum representing if we should generate a builder
     */
    public abstract BuilderGeneration getBuilderGeneration();
    
    /**
     * Is the generated builder class public or package private?
     * @return true if the builder class is public otherwise false.
     */
    public abstract boolean isBuilderPublic();

    /**
     * Return the properties associated with the bean.
     * @return Properties associated with the bean.
     */
    public abstract Collection<BeanPropertyDefinition> getProperties();

}
