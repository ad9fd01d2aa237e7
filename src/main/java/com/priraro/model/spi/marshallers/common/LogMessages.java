/*
 * Declares three log messages, each carrying a numeric code, a severity and a pattern whose {0}
 * placeholder is filled from an argument.
 */
package com.priraro.model.spi.marshallers.common;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Severity;

/**
 * Common logger messages for the model spi module.
 */
@LogBundle
public interface LogMessages {

    @Code(1)
    @Message("Internal Error: data marshalling is lossy! Expected to have {0} available!!")
    @Severity(Level.SEVERE)
    void dataMarshallingIsLossy(Object o);

    /**
     * Shares its name with the code 1 message but logs under its own code, at warning level, with
     * the failure cause attached.
     */
    @Code(2)
    @Message("Data marshalling is lossy. Attribute will not be handled: {0}")
    @Severity(Level.WARNING)
    void dataMarshallingIsLossy(Object o, Throwable cause);

    @Code(3)
    @Message("Unable to schedule cleaner - no scheduled executor available.")
    @Severity(Level.WARNING)
    void unableToScheduleCleaner();
}
