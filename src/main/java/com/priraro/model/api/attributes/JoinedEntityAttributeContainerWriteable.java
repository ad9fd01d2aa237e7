package com.priraro.model.api.attributes;

import com.priraro.api.MagnetUri;

/**
 * A writeable container for the entity attributes of a joined entity.
 */
public interface JoinedEntityAttributeContainerWriteable extends EntityAttributeContainerWriteable {

  /**
   * Registers the attribute container of one joined entity under its MagnetUri.
   */
  public void addJoinedAttributeContainers( MagnetUri magnetUri, EntityAttributeContainerWriteable values );

}
