/*
 * Flags GET methods whose parameters would be carried in a request body. Each FORM or PLAIN
 * parameter of a GET method adds one error to the shared list, and warnings are never touched.
 */
package com.priraro.controller.validation.rules;

import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.validation.AbstractControllerRule;

import java.util.List;

import javax.inject.Singleton;

/**
 * This rule scans for <code>GET</code> methods which have a plain param or a form param.
 * {@link com.priraro.controller.schema.spi.ControllerMethod.METHOD#GET} operations should have no
 * body.
 */
@Singleton
public class GetMethodsShouldHaveNoBodyParams extends AbstractControllerRule {
    @Override
    public void validate(final ControllerSchema schema, final List<String> errors, final List<String> warnings) {
        final List<ControllerMethod> methods = schema.getMethods();
        for (final ControllerMethod method : methods) {
            // Methods of any other HTTP type are skipped entirely.
            if (ControllerMethod.METHOD.GET == method.getMethod()) {
                final List<ControllerParam> params = method.getParameters();
                for (final ControllerParam param : params) {
                    final ControllerParam.STYLE style = param.getStyle();
                    // There is no break here, so a GET method with one FORM and one PLAIN
                    // parameter gets two identical errors. Other styles, such as TEMPLATE, pass.
                    if ((ControllerParam.STYLE.FORM == style) || (ControllerParam.STYLE.PLAIN == style)) {
                        addError(errors, schema, method, LAZY.RES.getMethodsShouldHaveNoBodyParams());
                    }
                }
            }
        }
    }
}
