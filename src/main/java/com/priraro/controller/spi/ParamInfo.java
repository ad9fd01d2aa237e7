/*
 * Metadata for one named parameter: its type in class, generic and name forms, supported targets
 * and type names, and optional and reference flags. The description and default value are each
 * returned wrapped in a Reference.
 */
package com.priraro.controller.spi;

import com.priraro.common.api.Named;
import com.priraro.common.api.Reference;

import java.lang.reflect.Type;
import java.util.Set;

public interface ParamInfo extends Named {

    Class<?> getType();

    Type getGenericType();

    String getTypeName();

    Set<Class<?>> getSupportedTargets();

    Set<String> getSupportedTypeNames();

    /**
     * Boxed return values, so these flags can be null as well as true or false.
     */
    Boolean isOptional();

    Boolean isReference();

    Reference<String> getDescriptionRef();

    Reference<Object> getDefaultValueRef();
}
