package com.priraro.model.api;

import com.priraro.api.MagnetUri;
import com.priraro.model.api.attributes.JoinedEntityAttributeContainer;

import java.util.List;

/**
 * Joined object "view" with references to {@link Resource}s from other schema
 * omits the primary Id, and does not have the 'active' or schemaUri data
 */
public interface JoinedResource extends ResourceNode {
  /**
   *
   * @return {@link MagnetUri} list of joined entities ids
   */
  public List<MagnetUri> getJoinedEntities();

  /**
   *
   * @return container that wraps attributes of the joined entities
   */
  public JoinedEntityAttributeContainer getEntityContainer();
}
