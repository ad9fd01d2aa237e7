/*
 * Attribute match plus related entities to project; "*" applies to every relation.
 */
package com.priraro.model.api;

import com.priraro.attributes.api.AttributeMatch;

import java.util.List;

/**
 * Query for resources
 */
public interface ResourceQuery
  extends
    AttributeMatch {

  public static final String ANY_RELATION = "*";

  /**
   * Projected relations.
   */
  public List<ProjectedRelation> getRelations();
}
