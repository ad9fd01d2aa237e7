package com.priraro.model.api;

import com.priraro.attributes.api.AttributeContainer;

import java.io.Serializable;

/**
 * Base for any node (component)
 */
public interface ResourceNode extends Serializable {
  /**
   * get access to the attributes of the Resource.
   */
  public AttributeContainer getAttributeContainer();
}
