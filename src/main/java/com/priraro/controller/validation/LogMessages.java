/*
 * Holds the controller validation texts as one annotated interface, which
 * AbstractControllerRule.LAZY obtains twice: as RES for texts that rules pass to addError, which
 * prefixes the Interface#method context, and as LOG for logged messages. Each {n} in a text stands
 * for the argument at that position.
 */
package com.priraro.controller.validation;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Resource;
import com.priraro.i18n.Severity;

/**
 * This interface contains the log messages for the code related to the controller validation - log and exception messages.
 */
@LogBundle
public interface LogMessages {
    @Resource("A GET controller is not expected to have a body of any kind")
    public String getMethodsShouldHaveNoBodyParams();

    /**
     * NotSameMethodAndPathRule fills this with the path stripped of a leading and trailing slash,
     * and with the other method's Interface#method context.
     */
    @Resource("Two methods share the same path {0} and HTTP method; other is {1}; Use a different @Path or javax.ws.rs method annotation on one of them")
    public String getTwoMethodsShareSamePath(final String path, final Object other);

    @Resource("PathParam {0} was referenced in the Path and therefore needs to be defined once in the arg list")
    public String ambiguousPathParamInPath(Object param);

    @Resource("PathParam {0} was referenced as a param in the arg list and therefore needs to be defined once in the Path")
    public String ambiguousPathParamInArgList(final Object param);

    @Resource("Syntax error in PathParam")
    public String syntaxErrorInPathParam();

    @Resource("PathParam cannot be declared optional for param: {0}")
    public String pathParamsNotOptional(Object param);

    @Resource("Two methods share the same path and method name; other is {0}; Use @Named(<name>) applying a different name on at least one of these two methods to avoid ambiguities")
    public String sameMethodNameNeedsPath(final Object other);

    @Resource("Controller validation successful.")
    public String validationSuccessful();

    /**
     * Ends with a newline because getMessage appends the error lines directly after it. The
     * argument is the ignore property name, which gives -Dignore.controller.errors.
     */
    @Resource("[ERROR] Controller validation failed! To ignore (not recommended) use: -D{0}\n")
    public String validationErrorWillThrow(final String sysProp);

    @Resource("[ERROR] Controller validation failed!\n")
    public String validationErrorWillNotThrow();

    @Code(1)
    @Severity(Level.WARNING)
    @Message("Warning: {0}")
    void warning(Object context);
}
