/*
 * Declares the controller core's log messages as an annotated interface. Each method carries a
 * message template, a numeric code and a severity, and its arguments fill the template's numbered
 * placeholders in order.
 */
package com.priraro.controller.core.impl;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Severity;
import com.priraro.i18n.Thrown;

import java.lang.reflect.Method;

/**
 * Log messages for controller core.
 */
@LogBundle
public interface LogMessages {
    /**
     * Arguments map by position: the Method fills {0} and the int position fills {1}.
     */
    @Message("Annotations on method {0} and parameter {1} are generally ignored")
    @Code(7)
    @Severity(Level.WARNING)
    void annotationsIgnoredOnParameter(Method method, int position);
    
    @Message("Error encountered attempting to make a controller from {0}; error: {1}")
    @Code(8)
    @Severity(Level.SEVERE)
    void controllerError(Object source, @Thrown Exception error);
    
    @Message("The ReferenceClass annotation is required for the method {0} parameter at position {1}")
    @Code(9)
    @Severity(Level.SEVERE)
    void referenceParamsRequireReferenceClass(String method, int position);
    
    @Message("The ReferenceClass annotation is required for the method {0} return type")
    @Code(10)
    @Severity(Level.SEVERE)
    void referenceParamsRequireReferenceReturnType(String method);
    
    @Message("The CollectionClass annotation is recommended for the method {0} parameter at position {1}")
    @Code(11)
    @Severity(Level.WARNING)
    void collectionsOfBeansParamsRequireReferenceClass(String method, int position);
    
    /**
     * errors is typed as Object, so any value can be formatted into {0}.
     */
    @Message("Controller errors were found, but are being ignored: {0}")
    @Code(12)
    @Severity(Level.WARNING)
    void controllerErrors(Object errors);

}
