package com.priraro.model.api;

import com.priraro.common.PlatformException;

/**
 * Exception thrown when a resource has already been modified.
 */
public class ResourceAlreadyModifiedException
  extends PlatformException {

  /**
   * Fixed so the serialized form stays compatible; changing it stops earlier serialized instances
   * from deserializing.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Create a new ResourceAlreadyModifiedException with a null message.
   */
  public ResourceAlreadyModifiedException() {
  }

  /**
   * Create a new ResourceAlreadyModifiedException with the specified message.
   */
  public ResourceAlreadyModifiedException(final String message) {
    super(message);
  }

  /**
   * Create a new ResourceAlreadyModifiedException with the specified message and exception.
   */
  public ResourceAlreadyModifiedException(final String message,
                                          final Throwable cause) {
    super(message, cause);
  }

  /**
   * Create a new ResourceAlreadyModifiedException  from the specified exception.
   */
  public ResourceAlreadyModifiedException(final Throwable cause) {
    super(cause);
  }
}
