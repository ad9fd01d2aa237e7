package com.priraro.model.api;

/**
 * T is the builder's own type, so sub-builders can return themselves from their setters.
 */
public interface ResourceNodeBuilder<U extends ResourceNode, T extends ResourceNodeBuilder<U, T>> {
  /**
   * Builds U, e.g. building Customer interface
   * @return the built node
   */
  public U build();
}
