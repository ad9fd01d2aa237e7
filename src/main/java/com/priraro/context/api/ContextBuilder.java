package com.priraro.context.api;

/**
 * Builds a {@link Context}.
 */
public interface ContextBuilder {

  /**
   * Adds a value of an attribute.
   */
  ContextBuilder attribute(Context.Type type, String name, Object value);

  Context build();
}
