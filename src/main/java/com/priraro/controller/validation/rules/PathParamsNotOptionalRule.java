package com.priraro.controller.validation.rules;

import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.validation.AbstractControllerRule;

import java.util.List;

import javax.inject.Singleton;

/**
 * This rule scans for parameters that are optional and <code>STYLE.TEMPLATE</code>. This is
 * disallowed since the HTTP path requires the element to be there.
 */
@Singleton
public class PathParamsNotOptionalRule extends AbstractControllerRule {
    @Override
    public void validate(final ControllerSchema schema, final List<String> errors, final List<String> warnings) {
        for (final ControllerMethod method : schema.getMethods()) {
            for (final ControllerParam param : method.getParameters()) {
                // Only TEMPLATE parameters are checked. An optional MATRIX parameter is accepted.
                if (param.isOptional() && (ControllerParam.STYLE.TEMPLATE == param.getStyle())) {
                    final String msg = LAZY.RES.pathParamsNotOptional(param.getName());
                    addError(errors, schema, method, msg);
                    // At most one error per method, naming the first optional template parameter.
                    break; // and continue with next method
                }
            }
        }
    }
}
