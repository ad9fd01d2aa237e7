/*
 * One prepared call to a controller, readable as a target. Its arguments can be seen in three
 * ways: a positional list, values keyed by name, and a collection of unnamed references.
 */
package com.priraro.controller.spi;

import com.priraro.common.MVMap;
import com.priraro.common.api.ReadOnlyTarget;
import com.priraro.common.api.Reference;
import com.priraro.model.api.Resource;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ControllerInvocationContext extends ReadOnlyTarget {

    String getName();

    Set<Class<? extends Resource>> getSupportedTargets();

    List<Object> getParameters();

    MVMap<String, Reference<?>> getNamedParameters();


    Collection<Reference<?>> getUnnamedParameters();

    /**
     * A plain method rather than an is-getter, telling the executor whether argument types may be
     * converted.
     */
    boolean handleTypeConversion();
}
