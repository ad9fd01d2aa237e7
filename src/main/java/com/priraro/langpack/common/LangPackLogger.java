package com.priraro.langpack.common;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.Message;
import com.priraro.i18n.Severity;

/**
 * Each method stands for one log message. Its code, severity and text come from the annotations,
 * with the method parameters filling the numbered placeholders.
 */
public interface LangPackLogger {
    
    /**
     * Type mapping not found
     * 
     * @param name name for which no mapping was found
     */
    @Code(1)
    @Severity(Level.SEVERE)
    @Message("Can't find mapping for type : {0}")
    void typeMappingNotFound(String name);
    
    /**
     * Attribute type not mapped to resource
     * 
     * @param typeName type of Resource for attribute
     * @param attributeClassName       attribute class
     */
    @Code(2)
    @Severity(Level.WARNING)
    @Message("Can't find mapping for interface : {0} and {1}")
    void attributeNotMapped(String typeName, String attributeClassName);
    
    /**
     * Type mapping not found, a new type is created
     * 
     * @param typeName type for which a new type will be created
     */
    @Code(10)
    @Severity(Level.WARNING)
    @Message("Can't find mapping for type : {0}, creating a new type")
    void typeMappingNotFoundCreateNew(String typeName);
}
