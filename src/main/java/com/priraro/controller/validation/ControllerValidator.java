package com.priraro.controller.validation;

import com.priraro.common.api.Reference;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.schema.spi.ControllerSchemaFactory;
import com.priraro.core.NanoServices;
import com.priraro.core.api.ServicesWriteable;
import com.priraro.sysprop.SysProp;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

/**
 * The controller validator will validate metadata provided by a controller. The rules used are discovered at runtime and injected
 * into the validator.
 */
public class ControllerValidator {
    /**
     * Tag of the sysprop to set to ignore on errors.
     */
    public static final String TAG_SYSPROP_IGNORE_CONTROLLER_ERRORS = "ignore.controller.errors";
    /**
     * If true then controller errors are ignored. Set from the system property
     * {@link #TAG_SYSPROP_IGNORE_CONTROLLER_ERRORS}.
     */
    public static boolean IGNORE_CONTROLLER_ERRORS = SysProp.isSet(TAG_SYSPROP_IGNORE_CONTROLLER_ERRORS, false);

    /**
     * Tag of the sysprop to indicate we should dump the new schema to a file.
     */
    public static final String TAG_SYSPROP_WRITE_TO_FILE = "write.to.file";

    // The validators that will work on checking the correctness of the model.
    @Inject
    private List<Reference<ControllerSchemaValidator>> validators;

    /**
     * Collected errors during validation.
     */
    protected final List<String> errors;
    /**
     * Collected warnings during validation.
     */
    protected final List<String> warnings;

    /**
     * Create a validator. Uses internal lists for messages.
     */
    public ControllerValidator() {
        // Passing null for both lists gives this validator its own private LinkedLists.
        this(null, null);
    }

    /**
     * Create a validator. Allows clients to provide their own list to append messages to - for example
     * this allows the implementation to collect messages from different validators in a single
     * list.
     *
     * @param errors   The list to append all error messages to, null if a private one is wanted.
     * @param warnings The list to append all warning messages to, null if a private one is wanted.
     */
    public ControllerValidator(final List<String> errors, final List<String> warnings) {
        // Lists passed in are used as they are, not copied, so clearing them with cleanLog also
        // clears the caller's list.
        this.errors = (null == errors) ? new LinkedList<>() : errors;
        this.warnings = (null == warnings) ? new LinkedList<>() : warnings;
    }

    /**
     * Validate the provided schema, clearing previously collected messages first.
     *
     * @param csf    The {@link ControllerSchemaFactory} which will be registered for the validators.
     * @param schema The schema to validate.
     * @return true if the schema was deemed valid.
     */
    public boolean validate(final ControllerSchemaFactory csf, final ControllerSchema schema) {
        return validate(csf, schema, true);
    }

    /**
     * Validate the provided schema. On first use the provided factory is registered with the
     * services and the validators are injected, so rules can access other controller schemas.
     * <p>
     * Validation may happen multiple times in the life cycle of the system, but any error messages will be reflecting
     * the latest run of the validators.
     *
     * @param csf      The {@link ControllerSchemaFactory} which will be registered for the validators.
     * @param schema   The schema to validate.
     * @param cleanLog If true, then the log will be cleared,.. otherwise appended.
     * @return true if the schema was deemed valid.
     */
    public boolean validate(final ControllerSchemaFactory csf, final ControllerSchema schema,
                            final boolean cleanLog) {
        // Checked only when assertions are enabled.
        assert null != schema;

        // Clearing happens before any rule runs. Without it, errors from an earlier run would keep
        // isValid() false.
        if (cleanLog) {
            errors.clear();
            warnings.clear();
        }
        // Inject the validators on first use.
        if (null == validators) {
            // Registration and injection happen only while validators is null. A different factory
            // passed on a later call is not registered here.
            final ServicesWriteable services = NanoServices.getGlobalInstance("tool");

            // include our own CSF so rules can have it injected.
            services.register(csf);

            // Fills validators. Rules that inject Reference<ControllerSchemaFactory> can then
            // resolve the factory registered above.
            services.getInjector().inject(this);
            assert null != validators;
        }

        // validate new schema
        for (final Reference<ControllerSchemaValidator> ref : validators) {
            final ControllerSchemaValidator validator = ref.get();
            validator.validate(schema, errors, warnings);
        }
        // Only errors decide the result. Warnings never make a schema invalid.
        return isValid();
    }

    /**
     * Tell if the last validation performed was successful.
     *
     * @return true if there were no errors, false otherwise. The return value is undefined until a scan has been run.
     */
    public boolean isValid() {
        // Before any run, this is true unless the caller supplied a list that already held errors.
        return errors.isEmpty();
    }

    /**
     * Get the preamble for a failed validation, stating what happens on errors.
     *
     * @param willThrow This defines if we will throw an exception when this method is called with the actual validation status so we create the correct error message.
     *
     * @return The preamble message.
     */
    public static String getValidationErrorPreamble(final boolean willThrow) {
        // The throwing variant names the system property, so the message shows how to bypass the
        // check, e.g. "-Dignore.controller.errors".
        final String preamble = willThrow ? AbstractControllerRule.LAZY.RES
            .validationErrorWillThrow(ControllerValidator.TAG_SYSPROP_IGNORE_CONTROLLER_ERRORS) : AbstractControllerRule.LAZY.RES
            .validationErrorWillNotThrow();
        return preamble;
    }

    /**
     * Get a message to show the world. This will list the errors and the warnings generated during
     * validation. An extra message which describes what the handler will do with the failed
     * validation states what happens on errors.
     *
     * @param willThrow This defines if we will throw an exception when this method is called with the actual validation status so we create the correct error message.
     * @return The message to display, or a success message if there were no errors.
     */
    public String getMessage(final boolean willThrow) {
        // On success, warnings are not included in the message even if some were collected.
        if (isValid()) return AbstractControllerRule.LAZY.RES.validationSuccessful();
        final String preamble = getValidationErrorPreamble(willThrow);
        final StringBuilder sb = new StringBuilder(preamble);

        // Entries are numbered from 1, e.g. "[ERROR] 1. Foo#bar : message".
        if (errors.size() > 0) {
            sb.append("[ERROR] ").append("Errors:\n");
            for (int i = 0; i < errors.size(); i++)
                sb.append("[ERROR] ").append(i + 1).append(". ").append(errors.get(i)).append("\n");
        }
        if (warnings.size() > 0) {
            sb.append("[WARNING] ").append("Warnings:\n");
            for (int i = 0; i < warnings.size(); i++)
                sb.append("[WARNING] ").append(i + 1).append(". ").append(warnings.get(i)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Get the list of errors which will be non empty if the schema had errors.
     *
     * @return A list of error messages.
     */
    public List<String> getErrors() {
        // Returns the live list. The next validate call with cleanLog set empties it.
        return errors;
    }

    /**
     * Get the list of warnings which will be non empty if the schema had warnings.
     *
     * @return A list of warning messages.
     */
    public List<String> getWarnings() {
        return warnings;
    }
}
