package com.priraro.model.api;

/**
 * Named relationship with {@link ResourceQuery} that
 * will be used to match related entities.
 * Note: if {@link ProjectedRelation} name is {@link ResourceQuery#ANY_RELATION}, then
 * all Relations for the given entity are applied.
 */
public interface ProjectedRelation {
  /**
   *
   * @return unique projected relation name. Used for easy access of
   * the projection
   */
  public String getName();

  /**
   *
   * @return {@link ResourceQuery} that is used for this relation
   */
  public ResourceQuery getQuery();
}
