/*
 * Describes one registered controller: its naming, namespace and path, the resource targets it
 * accepts, behaviour flags, return type, annotations and parameters. getExecutor supplies the
 * object that actually runs it. The required parameters are reported separately from the full
 * parameter collection.
 */
package com.priraro.controller.spi;

import com.priraro.model.api.Resource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;

public interface ControllerInfo {

    String getName();

    String getNamespace();

    String getFeature();

    String getDefaultPath();

    String getOriginalName();

    Set<Class<? extends Resource>> getSupportedTargets();

    Set<String> getSupportedTargetNames();

    boolean isRemoteAccessible();

    boolean isIdempotent();

    boolean isSafe();

    boolean isSecuritySensitive();

    Class<?> getReturnType();

    String getReturnTypeName();

    Type getGenericReturnType();

    String getDescription();

    Annotation[] getAnnotations();

    /**
     * Both parameter accessors return ControllerParams, so each entry carries its annotations and
     * component class as well as the ParamInfo data.
     */
    Collection<ControllerParams> getParameters();

    Collection<ControllerParams> getRequiredParameters();

    ControllerExecutor getExecutor();

    boolean isCatchAll();
    
    Set<String> getRolesAllowed();
}
