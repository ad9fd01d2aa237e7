/*
 * Declares this package's log messages as an interface. Each method carries a numbered code, a
 * level, and a pattern whose {0} and {1} placeholders are filled from its arguments in order.
 * DefaultEncryptor obtains an implementation through PlatformLogMessages.
 */
package com.priraro.security.api.encrypt;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Resource;
import com.priraro.i18n.Severity;
import com.priraro.io.FileInfo;

@LogBundle
public interface LogMessages {
    /**
     * Plain text resource with no code or level, returned to the caller rather than logged.
     */
    @Resource("The file permissions for this file should be set to readable/writeable by only the OS admin user "
            + "executing the "
            + " Platform since it contains credentials. "
            + "This is a manual process.")
    String getConfigComment();
    
    /**
     * Raised by DefaultEncryptor.logAttributeNotEncrypted, with the attribute description as {0}.
     */
    @Code(1)
    @Message("Attribute \"{0}\" is currently NOT being encrypted!")
    @Severity(Level.WARNING)
    void attributeNotEncrypted(String attrDesc);

    @Code(2)
    @Message("Unable to encrypt any security sensitive attributes - no security configuration: {0}")
    @Severity(Level.WARNING)
    void unableToEncrypt_noSecurityConfig(Object configRef);

    @Code(3)
    @Message("Unable to encrypt any security sensitive attributes - security configuration disabled: {0}")
    @Severity(Level.WARNING)
    void unableToEncrypt_disabledSecurityConfig(FileInfo configFile);
    
    @Code(4)
    @Message("Unable to open/parse security configuration in: {0}; error: {1}")
    @Severity(Level.SEVERE)
    void unableOpenSecurityConfig(Object configLocation, Exception error );
    
    @Code(5)
    @Message("Hash mismatch found in security configuration: {0}; Unable to encrypt / decrypt since the integrity of the cipher is in question!")
    @Severity(Level.SEVERE)
    void mismatchingHashes(Object configRef);

    /**
     * Logs the whole message text, passed in as {0}, at INFO level.
     */
    @Code(6)
    @Message("{0}")
    @Severity(Level.INFO)
    void log(String message);

    /**
     * The value= form has the same meaning as the short form used above.
     */
    @Code(value = 7)
    @Message("Planning to use config encryption on security-sensitive attributes as defined by: {0}")
    @Severity(value = Level.FINE)
    void planningToUseEncryptor(Object configRef);
}
