package com.priraro.beans.codegen;

public abstract  class AbstractBeanDefinition implements BeanDefinition {

    public String getBuilderClass() {
        /* Default builder class name */
        return getDefaultBuilderClassName( getBeanClass() );
    }
    
    /**
     * Get the default builder class name. This is just the bean class name
     * suffixed with "Builder".
     * @param className Name of original bean. 
     * @return Name where the generated builder should go.
     */
    private String getDefaultBuilderClassName( String className ){
        // Example: "com/priraro/Outer$Inner" gives "com/priraro/Outer_InnerBuilder". A name without
        // a package gives index 0, so just "NameBuilder".
        className = className.replace( '/', '.' );
        int index = className.lastIndexOf('.') + 1;
        String packageName  = className.substring(0, index);
        String shortName = className.substring(index).replace('$', '_');
        String result = packageName + shortName + "Builder";
        return result.replace( '.', '/' );
    }    
}
