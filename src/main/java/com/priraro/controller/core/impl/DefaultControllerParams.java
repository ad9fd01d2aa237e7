/*
 * Holds reflected information about one controller method parameter. The basic fields go to
 * BasicParamInfo, and this class adds an annotation reference and a component class. When no
 * component class is passed, the constructor derives one from the generic type, but only if that
 * type has exactly one type argument and the argument is a plain class.
 */
package com.priraro.controller.core.impl;

import com.priraro.common.api.Reference;
import com.priraro.controller.spi.ControllerParams;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * Default implementation of ControllerParams.
 * The component class is taken from a single type argument of the generic type when not given.
 */
public class DefaultControllerParams extends BasicParamInfo implements ControllerParams {

    private final Reference<Annotation[]> annoRef;
    private final Class<?> componentClass;

    /**
     * Delegates with a null component class, so the component class is derived from genericType
     * whenever possible.
     */
    public DefaultControllerParams(Reference<Annotation[]> annoRef, Class<?> type, String typeName, Type genericType, Set<Class<?>> supportedTargets, Set<String> supportedTypeNames, String name, Boolean isOptional, Boolean isReference, Reference<String> descRef, Reference<Object> defaultValueRef) {
        this(annoRef, type, typeName, genericType, supportedTargets, supportedTypeNames, name, isOptional, isReference, descRef, defaultValueRef, null);
    }

    public DefaultControllerParams(Reference<Annotation[]> annoRef, Class<?> type, String typeName, Type genericType, Set<Class<?> > supportedTargets, Set<String> supportedTypeNames, String name, Boolean isOptional, Boolean isReference, Reference<String> descRef, Reference<Object> defaultValueRef, Class<?> componentClass) {
        super(type, typeName, genericType, supportedTargets, supportedTypeNames, name, isOptional, isReference, descRef, defaultValueRef);
        this.annoRef = annoRef;
        // A component class passed in always wins; derivation is tried only when it is null.
        // Example: List<String> yields String.class, Map<String, Integer> has two arguments and
        // yields null, and a raw List is not a ParameterizedType, so it also yields null.
        if (componentClass==null && genericType instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) genericType;
            if (parameterizedType.getActualTypeArguments().length==1) {
                // Only a plain Class argument is used. For List<List<String>> the argument is
                // itself a ParameterizedType, and the component class is left null.
                final Type typeArgument = parameterizedType.getActualTypeArguments()[0];
                if (typeArgument instanceof Class) {
                    componentClass = (Class<?>) typeArgument;
                }
            }
        }
        this.componentClass = componentClass;
    }

    @Override
    public Annotation[] getAnnotations() {
        // Annotations are fetched through the reference on each call; without a reference the
        // result is null rather than an empty array.
        return null == annoRef ? null : annoRef.get();
    }

    @Override
    public Class<?> getComponentClass() {
        return componentClass;
    }

}
