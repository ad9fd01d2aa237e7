package com.priraro.model.api;

import com.priraro.api.MagnetUri;
import com.priraro.common.api.Activatable;
import com.priraro.common.api.Modifiable;
import com.priraro.model.api.attributes.EntityAttributeContainerWriteable;
import com.priraro.model.api.relations.RelationshipsWriteable;

/**
 * Root base interface for all writable entities.
 * Magnet implementation of types will implement this interface.
 */
public interface ResourceWriteable
  extends
    Resource, ResourceNodeWriteable, Modifiable, Activatable {

  /**
   * Mutable views of the entity attributes and relationships, beside the read-only getters
   * inherited from Resource.
   */
  public EntityAttributeContainerWriteable getEntityContainerWriteable();

  public RelationshipsWriteable getRelationshipsContainerWriteable();

  public void setMagnetUri(final MagnetUri uri);

  public void resetMagnetUri();
}
