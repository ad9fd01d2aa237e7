package com.priraro.controller.validation;

import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.i18n.PlatformResources;

import java.util.List;

/**
 * Abstract superclass for rules. Implements basic, common functionality.
 */
public abstract class AbstractControllerRule implements ControllerSchemaValidator {
    /**
     * The nested holder delays creating RES and LOG until a rule first uses them. RES returns the
     * message strings; LOG writes log entries.
     */
    public static class LAZY {
        public static LogMessages RES = PlatformResources.get(LogMessages.class);
        public static LogMessages LOG = PlatformLogMessages.get(LogMessages.class);
    }

    /**
     * Method to create a string describing the position a rule operates on so that a possible
     * error message will allow for easy identification. Really a helper function.
     *
     * @param schema The controller schema for which the validation has been started.
     * @param method The method within the schema that the validators check on.
     * @return A string in the format interfaceName '#' methodName that designates the context.
     */
    protected static String toContextDescription(final ControllerSchema schema, final ControllerMethod method) {
        return schema.getInterfaceClassName() + '#' + method.getOriginalName();
    }

    /**
     * Helper method to add an error to the errors list in a uniform way.
     *
     * @param errors The list of errors.
     * @param schema The schema that contains the method that the error is regarding.
     * @param method The method within the schema that the error is about.
     * @param error  The error message.
     */
    protected static void addError(final List<String> errors, final ControllerSchema schema,
                                   final ControllerMethod method, final String error) {
        // Each entry takes the form "InterfaceName#originalMethodName : message", so every error
        // names the method it concerns.
        errors.add(toContextDescription(schema, method) + " : " + error);
    }
}
