package com.priraro.model.api;

import com.priraro.attributes.api.AttributeMatchBuilderInterface;

/**
 * Query builder used to match attribute set
 * of the entity.
 */
public interface ResourceQueryBuilder extends
  AttributeMatchBuilderInterface<ResourceQuery, ResourceQueryBuilder> {

  /**
   * Project related entities for the given Query.
   * Name of the related entity must be unique, if it's equal to {@link ResourceQuery#ANY_RELATION},
   * then the query (provided by {@link ProjectedRelation#getQuery()})
   * is used for each and all related entities
   * @param name name of the relation
   * @return {@link ProjectedRelationBuilder}
   */
  public ProjectedRelationBuilder addProjectedRelation(final String name);

  /**
   * Projected relation builder
   * that returns to the caller of {@link ResourceQueryBuilder#addProjectedRelation(String)}
   */
  public interface ProjectedRelationBuilder {

    /**
     *
     * @return get a {@link ResourceQueryBuilder} that is attached to the
     * parent {@link ResourceQuery} that owns this relation.
     */
    public ResourceQueryBuilder getQueryBuilder();

    /**
     * Used to provide pre-built query for this relation
     * @param query
     * @return the owning query builder
     */
    public ResourceQueryBuilder query(final ResourceQuery query);

    /**
     * finalize the builder and return the caller of {@link ResourceQueryBuilder#addProjectedRelation(String)}
     * @return the owning query builder
     */
    public ResourceQueryBuilder build();
  }

}
