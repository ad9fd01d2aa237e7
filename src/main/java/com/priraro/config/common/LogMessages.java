/*
 * Declares configuration log messages as annotated methods, each carrying a code, severity and
 * message template.
 */
package com.priraro.config.common;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Severity;

/**
 * Configuration log messages.
 */
@LogBundle
public interface LogMessages {
  /**
   * The type argument fills the {0} placeholder.
   */
  @Code(1)
  @Severity(Level.WARNING)
  @Message("No string converters for {0}")
  void noConvertersFor(Class<?> type);
}
