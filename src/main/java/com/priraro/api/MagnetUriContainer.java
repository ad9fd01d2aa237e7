package com.priraro.api;

/**
 * Anything identified by a {@link MagnetUri}.
 */
public interface MagnetUriContainer {

  /**
   * @return the URI of this object, or null when it has none yet
   */
  MagnetUri getMagnetUri();
}
