package com.priraro.codegen;

public class TypeUtils {

    /**
     * Converts a class to its name in the Java internal notation style, such as <code>java/lang/Object</code>.
     * @param target the class to convert
     * @return Converted name
     */
    public static String getJvmName(Class<?> target) {
        // Nested classes keep "$", e.g. "java/util/Map$Entry".
        return target.getName().replace(".", "/");
    }
    
    /**
     * Creates a generic signature based on another pre-existing java descriptor, by placing
     * the given descriptors as type arguments before the closing <code>;</code>.
     * 
     * @param outerDescriptor
     * 			The outer item being composed
     * @param innerDescriptors
     * 			The descriptor parameters to add
     * @return The combination of the two
     */
    public static String createSignature(String outerDescriptor, String ... innerDescriptors) {
    	StringBuilder inner = new StringBuilder();
    	for(String innerDescriptor : innerDescriptors) {
    		inner.append(innerDescriptor);
    	}
        // The outer descriptor must end with ";", which is dropped and re-added after the
        // arguments. Example: "Ljava/util/List;" with "Ljava/lang/String;" gives
        // "Ljava/util/List<Ljava/lang/String;>;". No inner descriptors gives "<>".
        return outerDescriptor.substring(0, outerDescriptor.length() - 1) + "<" + inner.toString() + ">;";
    }

}
