package com.priraro.model.api.attributes;

import com.priraro.api.MagnetUri;

import java.util.Map;

/**
 * A container for entity attributes of a joined entity.
 */
public interface JoinedEntityAttributeContainer extends EntityAttributeContainerWriteable {

  // get the joined attributes map
  public Map<MagnetUri, EntityAttributeContainerWriteable> getJoinedAttributeContainers();

}
