/*
 * Declares two log messages for a relationship defined twice, each with a numbered code, a
 * template whose {0} and {1} take the two definitions in argument order, and a severity.
 */
package com.priraro.model.api.common;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Severity;
import com.priraro.model.api.relations.RelationshipDefinition;

/**
 * Api messages.
 */
@LogBundle
public interface LogMessages {

  /**
   * Logged at INFO, so overrides show up more readily than ignored duplicates.
   */
  @Code(1)
  @Message("The relationship : {0} is being overriden {1} ")
  @Severity(Level.INFO)
  void duplicateRelationshipOverridden(RelationshipDefinition relationship, RelationshipDefinition otherRel);

  /**
   * Logged at FINER, so it usually appears only with fine-grained logging enabled.
   */
  @Code(2)
  @Message("The relationship : {0} is being ignored {1} ")
  @Severity(Level.FINER)
  void duplicateRelationshipIgnored(RelationshipDefinition relationship, RelationshipDefinition otherRel);
}
