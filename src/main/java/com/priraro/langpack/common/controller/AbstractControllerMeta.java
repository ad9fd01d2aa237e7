/*
 * Shared base for the client-side views of a controller method and its parameters. It holds the
 * type mapper and validator, and it records whether a declared type's reflected generic form
 * differs from its string form. When the forms differ, the generic type is parsed once to fill the
 * container and component type info, and the getters expose that info as strings, falling back to
 * empty strings when nothing was resolved. Subclasses call checkGenericType from their
 * constructors before reading isGenericType, and they supply getType for the enum case.
 */
package com.priraro.langpack.common.controller;

import com.priraro.attributes.api.AttributeType;
import com.priraro.common.PicoUtils;
import com.priraro.common.api.Reference;
import com.priraro.controller.schema.spi.common.SimpleParameterizedType;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LocalTypeInfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractControllerMeta {
    
    /**
     * Set only by parseContainerType: to REFERENCE for a Reference raw type, or to the mapped meta
     * type of a collection or enum; it stays null otherwise.
     */
    protected AttributeType.Type containerMetaType;
    protected LocalTypeInfo containerLocalType;

    /**
     * Local type of the single type argument of a parameterized type; it stays null for types that
     * are not generic.
     */
    protected LocalTypeInfo componentLocalType;
    
    /**
     * For a class argument this is the mapped local name; for a NameType argument it is the
     * mapper's namespace prefix joined to the name.
     */
    protected String componentTypeName;

    /**
     * Result of the last checkGenericType call; false until that call is made.
     */
    protected boolean isGenericType;
    
    protected AbstractTypeMapper typeMapper;
    
    protected LangValidator langValidator;
    
    /**
     * Used by getComponentMetaType when the container is an enum, so that the component meta type
     * is the subclass's own type name.
     */
    abstract String getType();
    
    public AbstractControllerMeta(AbstractTypeMapper typeMapper, LangValidator langValidator) {
        this.typeMapper = typeMapper;
        this.langValidator = langValidator;
    }
    
    public String getContainerMetaType() {
        return null != containerMetaType ? containerMetaType.getMarshalledName() : "";
    }
    
    /**
     * An enum container has no type argument, so the subclass's type name is returned; otherwise
     * the result is the component's marshalled meta type, or an empty string when none was parsed.
     */
    public String getComponentMetaType() {
        String result = "";
        if(containerMetaType == AttributeType.Type.ENUM) {
            result = getType();
        } else {
            if(null != componentLocalType) {
                result = componentLocalType.getMetaType().getMarshalledName();
            }
        }
        return result;
    }
    
    public String getContainerType() {
        return null != containerLocalType ? containerLocalType.getSimpleTypeName() : "";
    }

    public String getComponentType() {
        return PicoUtils.isStringNotEmpty(componentTypeName) ? componentTypeName : "";
    }
    
    /**
     * The pair decides: a string alone gives false, a generic type alone gives true, and otherwise
     * the type is generic when the string differs from String.valueOf of the generic type. For
     * example, "java.util.List" against a type printing as "java.util.List<java.lang.String>"
     * counts as generic.
     */
    protected void checkGenericType(String stringType, Type genericType) {
        if(PicoUtils.isStringNotEmpty(stringType) && null == genericType) {
            isGenericType = false;
        } else if(!PicoUtils.isStringNotEmpty(stringType) && null != genericType) {
            isGenericType = true;
        } else {
            isGenericType = !PicoUtils.eq(stringType, String.valueOf(genericType));
        }
        if(isGenericType) {
            parseContainerType(genericType);
        }
    }
    
    /**
     * Two shapes are handled: a parameterized type with exactly one type argument, and a plain
     * Class that is an enum; other shapes leave the fields unchanged. Any exception, such as a
     * failed cast, is printed, and the fields keep what was set before it.
     */
    private void parseContainerType(Type genericType) {
        if(null != genericType) {
            try {
                if(genericType instanceof ParameterizedType) {
                    ParameterizedType parameterizedType = (ParameterizedType)genericType;
                    Class<?> clazz = (Class<?>)parameterizedType.getRawType();
                    
                    // Types with zero or several arguments, such as Map<K,V>, are not parsed, so
                    // their container and component fields stay null.
                    if(parameterizedType.getActualTypeArguments().length == 1) {
                        final Type typeArg = parameterizedType.getActualTypeArguments()[0];
                        if(typeArg instanceof Class) {
                           componentLocalType = typeMapper.getLocalType((Class<?>) typeArg);
                           componentTypeName = componentLocalType.getName();
                           // For a Reference raw type, the container is looked up with the
                           // argument's class name as well, and the meta type is fixed to
                           // REFERENCE rather than taken from the mapper.
                           if(Reference.class.isAssignableFrom(clazz)) {
                               containerLocalType = typeMapper.getLocalType(clazz, ((Class<?>) typeArg).getName(), false);
                               containerMetaType = AttributeType.Type.REFERENCE;
                           }
                        } else if(typeArg instanceof SimpleParameterizedType.NameType){
                            componentTypeName = ((SimpleParameterizedType.NameType) typeArg).getName();
                            componentLocalType = typeMapper.getLocalType(componentTypeName);
                            componentTypeName = typeMapper.getNamespace(componentTypeName) + componentTypeName;
                        }
                        // This check runs after the argument branches, so for a collection raw
                        // type its lookup decides the container fields; the container meta type
                        // stays unset when the mapper returns null.
                        if(LangPackUtils.isCollection(clazz)) {
                            containerLocalType = typeMapper.getLocalType(clazz);
                            if(containerLocalType != null) {
                                containerMetaType = containerLocalType.getMetaType(); 
                            }
                        }
                    }
                } else {
                    // Anything not parameterized is cast to Class; only enum classes become the
                    // container, with their own meta type.
                    Class<?> clazz = (Class<?>)genericType;
                    if(Enum.class.isAssignableFrom(clazz)) {
                        containerLocalType = typeMapper.getLocalType(clazz);
                        if(containerLocalType != null) {
                            containerMetaType = containerLocalType.getMetaType(); 
                        }
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
