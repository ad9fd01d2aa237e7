package com.priraro.codegen;

/**
 * Implementations may record an import as a side effect and return either the simple or the fully
 * qualified name.
 */
public interface ImportManager {

	/**
     * Converts an existing class name a usable java name.
     *
     * @param cls the class to describe.
     * @return the java type name, typical in the Java format style such as <code>java.lang.Object</code>
     */
    	String getTypeDeclaration(final Class<?> cls);

    /**
     * Converts the Java class name into a Java representation
     *
     * @param name the name of the class, such as <code>java/lang/Object</code>
     * @return the java type name, typical in the Java format style such as <code>java.lang.Object</code>
     */
    String getTypeDeclaration(final String name);

}
