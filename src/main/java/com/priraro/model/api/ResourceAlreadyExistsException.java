/*
 * Signals that a resource to be created already exists, passing its message and any cause to
 * PlatformException.
 */
package com.priraro.model.api;

import com.priraro.common.PlatformException;

/**
 * Exception thrown when a resource already exists.
 */
public class ResourceAlreadyExistsException
  extends PlatformException {

  private static final long serialVersionUID = 1L;

  public ResourceAlreadyExistsException(final String message) {
    super(message);
  }

  public ResourceAlreadyExistsException(final String message,
                                        final Throwable cause) {
    super(message, cause);
  }
}
