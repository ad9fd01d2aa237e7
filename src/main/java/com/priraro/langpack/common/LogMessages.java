/*
 * Declares the log messages and text resources of language-pack generation as an annotated
 * interface. Each logging method carries a numeric code, a severity and a message whose {0}, {1}
 * and {2} placeholders take the method's arguments in order. The two @Resource methods return
 * fixed help text instead.
 */
package com.priraro.langpack.common;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Resource;
import com.priraro.i18n.Severity;
import com.priraro.i18n.Thrown;
import com.priraro.langpack.common.controller.ControllerClientMethod;

@LogBundle
public interface LogMessages {

    @Resource ("Generate  REST API client language package.")
    String genLangpackMessage();

    /**
     * The help text names three arguments: the language, the artifacts joined by ':', and the
     * output path.
     */
    @Resource("Generate  REST API client language package. The arguments are : \n" +
            "1)language to generate (mandatory) : choose from java and objectivec\n" +
            "2)artifacts to generate (mandatory), choose from entity, controller or entity:controller\n" +
            "3)Path to the output of generation")
    String genLangpackLongMessage();

    @Code(1) @Message("Generating for {0}:{1}. Generated file: {2}") @Severity(Level.INFO)
    void logGenerating(String language, String artifact, String file);

    @Code(2) @Message("Converting Controller method {0}.{1}") @Severity(Level.FINE)
    void logConvertingControllerMethod(String interfaceName, String methodName);

    @Code(3) @Message("Converting Controller method {0}.{1} : {2}") @Severity(Level.FINE)
    void logConvertedControllerMethod(String interfaceName, String methodName, ControllerClientMethod componentName);

    @Code(10) @Message("Langpack generation args, {0} : {1}") @Severity(Level.INFO)
    void langpackArg(String argName, String argValue);

    @Code(20) @Message("ERROR : {0}") @Severity(Level.SEVERE)
    void logError(String message);

    @Code(21) @Message("ERROR : {0}") @Severity(Level.SEVERE) @Thrown
    void logError(Throwable t);

    @Code(30) @Message("Info : {0}") @Severity(Level.INFO)
    void logInfo(String message);

    @Code(40) @Message("WARNING : {0}") @Severity(Level.WARNING)
    void logWarning(String message);

    /**
     * Reports that the requested target sdk has no template and another sdk's template is used;
     * code 60 reports the missing template at FINE level.
     */
    @Code(50) @Message("Can't find template for {0}, fall back to default sdk {1}") @Severity(Level.WARNING)
    void fallBackSdk(String targetSdk, String fallBackSdk);

    @Code(60) @Message("Template for lang {0} target sdk {1} doesn't exist") @Severity(Level.FINE)
    void templateNotFound(String lang, String targetSdk);

    @Code(70) @Message("FINE : {0}") @Severity(Level.FINE)
    void logFine(String message);
}
