package com.priraro.model.api;

import com.priraro.attributes.api.AttributeContainerWriteable;

/**
 * Support for writing.
 */
public interface ResourceNodeWriteable extends ResourceNode{

  /**
   * get the attribute container that is mutable.
   */
  public AttributeContainerWriteable getAttributeContainerWriteable();

}
