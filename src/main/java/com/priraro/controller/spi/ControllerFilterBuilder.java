/*
 * A fluent builder for ControllerFilter. Each setter returns the builder so calls can be chained,
 * and build yields the finished filter. Because the builder itself extends ControllerFilter, its
 * criteria can be read before build is called.
 */
package com.priraro.controller.spi;

import com.priraro.model.api.Resource;

import java.util.Set;

public interface ControllerFilterBuilder extends ControllerFilter {
    ControllerFilterBuilder name(String name);

    ControllerFilterBuilder addSupportedTargetNames(Set<String> targetNames);

    ControllerFilterBuilder addSupportedTargetName(String targetName);

    ControllerFilterBuilder addSupportedTargets(Set<Class<? extends Resource>> targets);

    ControllerFilterBuilder addSupportedTarget(Class<? extends Resource> target);    

    ControllerFilterBuilder remoteOnly(boolean value);

    ControllerFilterBuilder idempotentOnly(boolean todo);

    /**
     * Takes a plain Object, while the filter exposes values as Reference instances, so the
     * implementation does the wrapping.
     */
    ControllerFilterBuilder addNamedParameter(String name, Object value);

    ControllerFilterBuilder anyParameters();

    ControllerFilterBuilder handleTypeConversion(Boolean value);

    /**
     * No-argument form beside the Boolean overload; what it sets is left to the implementation.
     */
    ControllerFilterBuilder handleTypeConversion();
    
    ControllerFilter build();
}
