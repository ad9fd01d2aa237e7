package com.priraro.model.api;

import com.priraro.inject.Contract;
import com.priraro.model.api.relations.RelationshipDefinition;

import java.util.List;

/**
 * Note that RelationshipDefinition here is the relations-package type, not the annotation of the
 * same name.
 */
@Contract
public interface ResourceRelationshipSupport {

  /**
   * Return a list of relationships that relate to Entities of the given entityClass.
   * @param entityClass
   * @return the relationships to the entity class
   */
  public List<RelationshipDefinition> getRelationshipsTo(final Class<? extends Resource> entityClass);
}
