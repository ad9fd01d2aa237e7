package com.priraro.controller.validation;

import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.inject.Contract;

import java.util.List;

/**
 * Contract for a controller schema validator.
 * <p>
 * This interface must be implemented by any class whose instances are intended to validate the
 * correctness of a schema. The validator itself does not throw exceptions or return a result but
 * gets the log messages to append to a list of errors and warnings passed along. The called method
 * is not intended to clear any lists.
 */
@Contract
public interface ControllerSchemaValidator {
    /**
     * Validate the provided schema, but don't throw any exceptions. Instead append any errors to
     * the provided list and any warnings to the other list.
     * <p>
     * Rules should make no assumptions about the order of method processing. In order to access
     * <code>ControllerSchema</code> instances that aren't the argument, a
     * <code>Reference&lt;ControllerSchemaFactory&gt;</code> can be injected.
     *
     * @param schema   The current schema.
     * @param errors   The errors collected so far.
     * @param warnings The warnings collected so far.
     */
    void validate(final ControllerSchema schema, final List<String> errors, final List<String> warnings);
}
