/*
 * Declares the info, warning and severe messages that the REST example builder logs, as an
 * annotated interface that PlatformLogMessages.get turns into a logger instance. The resolver and
 * the container each obtain theirs through a Lazy holder. Each method carries its text, severity
 * and numeric code, and the numbered placeholders in the text take the method's arguments by
 * position. Every @Code in the interface is distinct.
 */
package com.priraro.langpack.builder.rest;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Severity;
import com.priraro.i18n.Thrown;

/**
 * Log Message Interface file for the REST example builder.
 */
@LogBundle
public interface LogMessages {
    /**
     * Element type is ambiguous for val
     */
    @Message("Element type is ambiguous for {0}")
    @Severity(Level.WARNING)
    @Code(1)
    void ambiguousElement(String val);

    /**
     * Assume content type to be contentType for body body
     */
    @Message("Assume content type to be {0} for body : \n{1}")
    @Severity(Level.INFO)
    @Code(10)
    void assumeContentType(RestContentType contentType, String body);

    /**
     * Failed to parse content as type contentType for body  - \n body
     */
    @Message("Failed to parse as content type {0} for body : \n{1}")
    @Severity(Level.WARNING)
    @Code(20)
    void failedToParseContent(RestContentType contentType, String body);

    /**
     * Exception
     */
    @Message("Exception : \n{0}")
    @Severity(Level.SEVERE)
    @Code(30)
    @Thrown
    void logException(@Thrown Throwable thrown);

    /**
     * Logged by the schema resolver's constructor each time a resolver is created, before any
     * attributes are compared.
     */
    @Message("Same name \"{0}\" for different json node : \nexisting : {1}\nnew : {2}")
    @Severity(Level.WARNING)
    @Code(40)
    void sameNameForDifferentJsonNode(String schemaName, String existingAttributeSchemaString,
                                              String newAttributeSchemaString);

    /**
     * Logged by the merging resolver just before it merges; {1} is the count of name-matched,
     * non-conflicting attributes.
     */
    @Message("Merging two bean schema with same name \"{0}\" with {1} common attributes, \nexisting : {2}, \nnew : {3}")
    @Severity(Level.WARNING)
    @Code(50)
    void mergingTwoBeanSchema(String schemaName,
                                      int commonAttributeCount,
                                      String existingAttributeSchemaString, String newAttributeSchemaString);

    /**
     * Takes the same arguments as mergingTwoBeanSchema but has its own code and text.
     */
    @Message("Force to merging two bean schema with same name \"{0}\" with {1} common attributes, \nexisting : {2}, \nnew : {3}")
    @Severity(Level.WARNING)
    @Code(52)
    void forceToMergingTwoBeanSchema(String schemaName,
                              int commonAttributeCount,
                              String existingAttributeSchemaString, String newAttributeSchemaString);

    /**
     * Replacing attribute type for bean
     */
    @Message("Replacing attribute type {0} for bean {1}, \nexisting attribute : {2}, \nnew attribute : {3}")
    @Severity(Level.WARNING)
    @Code(60)
    void replacingAttribute(String attributeName,
                                    String schemaName,
                                    String existingAttributeInfo, String newAttributeInfo);

    /**
     * Ignoring attribute type for bean
     */
    @Message("Ignoring attribute type {0} for bean {1}, \nexisting attribute : {2}, \nnew attribute : {3}")
    @Severity(Level.WARNING)
    @Code(62)
    void ignoringAttribute(String attributeName,
                                   String schemaName,
                                   String existingAttributeInfo, String newAttributeInfo);

    /**
     * Logged at SEVERE right before the resolver throws on a type conflict; each info argument is
     * that side's actual type and component name.
     */
    @Message("Type conflict detected for attribute {0} for bean {1}, \nexisting attribute : {2}, \nnew attribute : {3}")
    @Severity(Level.SEVERE)
    @Code(63)
    void attributeConflict(String attributeName,
                                     String schemaName,
                                     String existingAttributeInfo,
                                     String newAttributeInfo);
    /**
     * Takes a single label that names the property.
     */
    @Message("Null property found : {0}")
    @Severity(Level.WARNING)
    @Code(64)
    void nullPropertyFound(String label);

    /**
     * The found messages report an empty value as seen; the assume messages further down report
     * the default String type being applied to it.
     */
    @Message("Empty property found : {0}")
    @Severity(Level.WARNING)
    @Code(65)
    void emptyPropertyFound(String label);

    @Message("Empty array found : {0}. Will assume it String array")
    @Severity(Level.WARNING)
    @Code(66)
    void emptyArrayFound(String label);

    /**
     * Unlike emptyPropertyFound, this reports that the default String type has been applied.
     */
    @Message("Set empty property {0} to default String type")
    @Severity(Level.WARNING)
    @Code(67)
    void assumeEmptyPropertyFound(String label);

    @Message("Set empty array {0} to default String array")
    @Severity(Level.WARNING)
    @Code(68)
    void assumeEmptyArrayFound(String label);

    /**
     * The ignoring messages take the attribute name, then the schema name, matching the order of
     * the placeholders in the text.
     */
    @Message("Ignoring empty array attribute {0} for bean {1}")
    @Severity(Level.WARNING)
    @Code(70)
    void ignoringEmptyArray(String attributeName,
                              String schemaName);

    @Message("Ignoring empty object attribute {0} for bean {1}")
    @Severity(Level.WARNING)
    @Code(71)
    void ignoringEmptyObject(String attributeName,
                            String schemaName);

    @Message("Ignoring null attribute {0} for bean {1}")
    @Severity(Level.WARNING)
    @Code(72)
    void ignoringNullAttribute(String attributeName,
                            String schemaName);

    /**
     * The whole text is passed in already formatted; the pattern only echoes its one argument.
     */
    @Message("{0}")
    @Severity(Level.WARNING)
    @Code(73)
    void applyDefaultType(String s);
}
