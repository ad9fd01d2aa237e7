/*
 * Signals that a requested resource is missing, passing its message and any cause to
 * PlatformException.
 */
package com.priraro.model.api;

import com.priraro.common.PlatformException;

/**
 * Exception thrown when a resource does not exist.
 */
public class ResourceDoesNotExistException
  extends PlatformException {

  private static final long serialVersionUID = 1L;

  public ResourceDoesNotExistException(final String message) {
    super(message);
  }

  public ResourceDoesNotExistException(final String message,
                                       final Throwable cause) {
    super(message, cause);
  }
}
