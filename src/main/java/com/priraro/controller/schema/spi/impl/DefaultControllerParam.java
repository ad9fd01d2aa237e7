/*
 * An immutable-type-but-renamable description of one controller parameter: its name, declared
 * class and generic type, supported types and type names, style and optional flag. All values come
 * in through the constructor. setName is the only later change, and the getters return the stored
 * references unchanged.
 */
package com.priraro.controller.schema.spi.impl;

import com.priraro.controller.schema.spi.ControllerParam;

import java.lang.reflect.Type;
import java.util.Set;

public class DefaultControllerParam implements ControllerParam {

    private String name;
    /**
     * Stored as passed in, so the caller still shares this set.
     */
    private Set<Class<?>> supportedTypes;
    private Set<String> supportedTypeNames;
    private STYLE style;
    private Class<?> type;
    private Type genericType;
    private boolean optional;


    public DefaultControllerParam(String name, Class<?> type, Type genericType, Set<Class<?>> supportedTypes, Set<String> supportedTypeNames, STYLE style, boolean optional) {
        this.name = name;
        this.type = type;
        this.genericType = genericType;
        this.supportedTypes = supportedTypes;
        this.supportedTypeNames = supportedTypeNames;
        this.style = style;
        this.optional = optional;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<Class<?>> getSupportedTypes() {
        return supportedTypes;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public STYLE getStyle() {
        return style;
    }

    @Override
    public String getType() {
        // Reports the class name rather than the Class itself; a null type makes this throw
        // NullPointerException.
        return type.getName();
    }

    @Override
    public Type getGenericType() {
        return this.genericType;
    }


    @Override
    public boolean isOptional() {
        return optional;
    }

    @Override
    public Set<String> getSupportedTypeNames() {
        return supportedTypeNames;
    }
}
