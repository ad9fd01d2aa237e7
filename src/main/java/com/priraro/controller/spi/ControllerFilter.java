/*
 * A read-only set of criteria for choosing controllers: name, target names and classes, flags and
 * named parameters. The flags are boxed Booleans, so they can be null, while isAnyParameters is a
 * primitive that always has a value.
 */
package com.priraro.controller.spi;

import com.priraro.common.MVMap;
import com.priraro.common.api.Reference;

import java.util.Collection;
import java.util.Set;

public interface ControllerFilter {

    String getName();

    Set<String> getSupportedTargetNames();

    Set<Class<?>> getSupportedTargets();

    Boolean isRemoteOnly();

    Boolean isIdempotentOnly();

    /**
     * Returns every value recorded for one parameter name, so a single name can hold several
     * values.
     */
    Collection<Reference<?>> getNamedParameterValues(String name);

    MVMap<String, Reference<?>> getNamedParameters();

    boolean isAnyParameters();

    Boolean isHandleTypeConversion();
}
