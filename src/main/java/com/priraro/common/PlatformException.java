/*
 * Checked exception whose four constructors pass an optional message and an optional cause
 * straight to Exception, so callers must declare or catch it.
 */
package com.priraro.common;

/**
 * Checked exception of the platform.
 */
public class PlatformException extends Exception {
  private static final long serialVersionUID = 1L;

  public PlatformException() {
  }

  public PlatformException(String message) {
    super(message);
  }

  public PlatformException(Throwable cause) {
    super(cause);
  }

  public PlatformException(String message, Throwable cause) {
    super(message, cause);
  }
}
