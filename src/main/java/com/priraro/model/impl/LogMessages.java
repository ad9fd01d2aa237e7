/*
 * Declares the coded log messages of the model component. Each method carries a numeric code, a
 * severity and a message template, and its arguments fill the {0}, {1} and {2} placeholders in
 * order.
 */
package com.priraro.model.impl;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Severity;
import com.priraro.i18n.Thrown;
import com.priraro.model.api.ResourceSchemaProvider;

/**
 * I18N log messages for the model component
 */
@LogBundle
public interface LogMessages {
    @Code(1)
    @Severity(Level.FINER)
    @Message("Unable to find a context and/or user associated with the context [{0} was missing]")
    void expectedToHaveContextAndUser(String context);

    @Code(2)
    @Severity(Level.SEVERE)
    @Message("Exception while invoking es: {0}")
    @Thrown
    void errorInvokingDelegate(Throwable cause);

    /**
     * SchemaManagerImpl calls this and the two duplicate messages below just before it throws on a
     * conflicting registration.
     */
    @Code(3)
    @Severity(Level.SEVERE)
    @Message("The specified entity type is associated with multiple entity classes : {0} : {1} and {2} ")
    void duplicateEntityType(String entityType, String existingClass, String newClass);

    @Code(4)
    @Severity(Level.SEVERE)
    @Message("The specified collection name is associated with multiple entity classes : {0} : {1} and {2} ")
    void duplicateEntityCollection(String collection, String existingClass, String newClass);


    @Code(5)
    @Severity(Level.SEVERE)
    @Message("The specified entity class is registered by multiple providers with different names : {0} : {1} and {2} ")
    void duplicateEntityClass(String entityClass, String existingType, String newType);

    /**
     * The template has no placeholder, so the provider argument does not appear in the formatted
     * text.
     */
    @Code(10)
    @Severity(Level.FINE)
    @Message("Processing bean ")
    void processingBean(ResourceSchemaProvider provider);
}
