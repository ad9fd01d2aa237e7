package com.priraro.model.api;

import com.priraro.api.MagnetUri;

/**
 * T is the concrete builder type, so magnetUri and active return it for chaining, and build yields
 * U.
 */
public interface ResourceBuilder<U extends Resource, T extends ResourceBuilder<U,T>> extends ResourceNodeBuilder<U, T> {
  public U build();

  /**
   * Sets Uri attribute
   * @param uri the magnet uri
   * @return this builder
   */
  public T magnetUri(MagnetUri uri);

  /**
   * Sets Active attribute
   * @param active whether the resource is active
   * @return this builder
   */
  public T active(boolean active);
}
