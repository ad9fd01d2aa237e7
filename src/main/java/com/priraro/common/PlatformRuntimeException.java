/*
 * Unchecked exception with four constructors passing an optional message and cause to
 * RuntimeException; reading and storing configuration files wrap their IOExceptions in it.
 */
package com.priraro.common;

/**
 * Unchecked exception of the platform.
 */
public class PlatformRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public PlatformRuntimeException() {
  }

  public PlatformRuntimeException(String message) {
    super(message);
  }

  public PlatformRuntimeException(Throwable cause) {
    super(cause);
  }

  public PlatformRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
