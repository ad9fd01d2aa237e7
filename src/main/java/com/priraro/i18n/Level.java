/*
 * Five severities, each bound to the java.util.logging level of the same name; PlatformLogMessages
 * turns a method's Severity value into its logging level through getJulLevel.
 */
package com.priraro.i18n;

/**
 * Severity levels of log messages, with their java.util.logging level.
 */
public enum Level {
  SEVERE(java.util.logging.Level.SEVERE),
  WARNING(java.util.logging.Level.WARNING),
  INFO(java.util.logging.Level.INFO),
  FINE(java.util.logging.Level.FINE),
  FINER(java.util.logging.Level.FINER);

  private final java.util.logging.Level julLevel;

  Level(java.util.logging.Level julLevel) {
    this.julLevel = julLevel;
  }

  public java.util.logging.Level getJulLevel() {
    return julLevel;
  }
}
