/*
 * Answers schema-manager queries for the lang pack tool. The inherited useRealSchemaManagers flag
 * picks the source: either the real entity schema manager, or the entities merged into this
 * container.
 */
package com.priraro.langpack.tool.impl;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.controller.schema.spi.ControllerSchemaFactory;
import com.priraro.inject.ServiceRank;
import com.priraro.langpack.common.BasicLangPackContainer;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.SimpleSchemaManager;
import com.priraro.model.api.relations.RelationshipSchema;

import java.util.Set;

import javax.inject.Named;
import javax.inject.Singleton;

@ServiceRank(3)
@Singleton
@Named("LangPack")
public class LangPackSchemaService extends BasicLangPackContainer
  implements
  ControllerSchemaFactory,
  SimpleSchemaManager {

  @Override
  public Set<String> getSupportedTypes() {
    if (useRealSchemaManagers) {
      return realEntitiesSchemaManager.get().getSupportedTypes();
    } else {
      return entitiesByName.keySet();
    }
  }

  @SuppressWarnings("serial")
  @Override
  public ResourceSchemaProvider getResourceSchemaProvider(final String type) {
    if (useRealSchemaManagers) {
      return realEntitiesSchemaManager.get().getResourceSchemaProvider(type);
    } else {

      // The provider never reports a relationship schema. It looks up the attribute schema again
      // on every call, so entities merged later are still found.
      return new ResourceSchemaProvider() {

        @Override
        public RelationshipSchema getRelationshipSchema() {
          return null;
        }

        @Override
        public AttributeSchema getAttributeSchema() {
          return LangPackSchemaService.this.getAttributeSchema(type);
        }
      };
    }
  }
}
