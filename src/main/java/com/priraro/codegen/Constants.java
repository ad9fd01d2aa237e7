package com.priraro.codegen;

import com.priraro.model.reflection.Type;

import javax.annotation.Generated;

/**
 * Holder of commonly used types.
 *
 */
public interface Constants {
	/**
	 * The class name of {@link Type} in the Java internal notation style
	 */
    String TYPE_CLASS = TypeUtils.getJvmName(Type.class);

    /**
     * Descriptor for {@link Type}
     */
    String TYPE_DESCRIPTOR = "L" + TYPE_CLASS + ";";

    /**
     * The class name of {@link Object} in the Java internal notation style.
     */
    String OBJECT_CLASS = TypeUtils.getJvmName(Object.class);
	
    /**
     * Descriptor for {@link Generated}
     */
    String GENERATOR_DESCRIPTOR = "L" + TypeUtils.getJvmName(Generated.class) + ";";
	
}
