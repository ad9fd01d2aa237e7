package com.priraro.context.api;

import com.priraro.api.MagnetUri;

/**
 * The context a call runs in: the user it runs for and attributes of several kinds.
 */
public interface Context {

  /**
   * Kinds of context attributes.
   */
  enum Type {
    /** Attributes that live only as long as the context. */
    TRANSIENT
  }

  /**
   * @return the first value of the attribute of the given kind and name, or null
   */
  Object getFirstAttribute(Type type, String name);

  /**
   * @return the URI of the user the call runs for, or null
   */
  MagnetUri getUserUri();
}
