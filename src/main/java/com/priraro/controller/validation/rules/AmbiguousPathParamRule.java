package com.priraro.controller.validation.rules;

import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.validation.AbstractControllerRule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Singleton;

/**
 * Rule that verifies that all path parameters are defined exactly once: Once in the Path and once
 * as an arg of the handler method. This removes ambiguities.
 */
@Singleton
public class AmbiguousPathParamRule extends AbstractControllerRule {
    /**
     * Every name in braces in the path must be matched by exactly one TEMPLATE or MATRIX argument,
     * and every such argument must appear in the path.
     */
    @Override
    public void validate(final ControllerSchema schema, final List<String> errors, final List<String> warnings) {
        // A single set is reused for all methods and cleared at the start of each one.
        final Set<String> params = new HashSet<>(); // reused for comparison
        nextMethod: for (final ControllerMethod method : schema.getMethods()) {
            params.clear();
            final String path = method.getPath();
            // For example, "/a/{id}/b/{name}" collects {"id", "name"}.
            int pos = path.indexOf("{");
            int end;
            while (pos >= 0) {
                end = path.indexOf("}", pos);
                // An unclosed brace produces one syntax error and skips the remaining checks for
                // this method.
                if (end < 0) {
                    addError(errors, schema, method, LAZY.RES.syntaxErrorInPathParam());
                    continue nextMethod;
                }
                // A name repeated in the path collapses to one entry, so one argument satisfies
                // it.
                params.add(path.substring(pos + 1, end));
                pos = path.indexOf("{", end);
            }
            for (final ControllerParam param : method.getParameters()) {
                final ControllerParam.STYLE style = param.getStyle();
                if ((ControllerParam.STYLE.TEMPLATE == style) || (ControllerParam.STYLE.MATRIX == style)) {
                    final String pathParam = param.getName();
                    // Removing consumes the name, so a second argument with the same name fails.
                    // Checking stops at the first argument-list error, so leftover path names go
                    // unreported for this method.
                    if (!params.remove(pathParam)) {
                        final String msg = LAZY.RES.ambiguousPathParamInArgList(pathParam);
                        addError(errors, schema, method, msg);
                        continue nextMethod;
                    }
                }
            }
            // On success there should be no entries,.. on failure AT LEAST there should be one
            for (final String param : params) {
                final String msg = LAZY.RES.ambiguousPathParamInPath(param);
                addError(errors, schema, method, msg);
            }
        }
    }
}
