/*
 * Resolves a node class's attribute schema, and its relationship schema when the class is a
 * Resource type, once at construction, then returns those stored values from both getters.
 */
package com.priraro.model.impl;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.common.EntityFactory;
import com.priraro.model.api.relations.RelationshipSchema;

public class BaseSchemaProvider implements ResourceSchemaProvider {
    private final AttributeSchema attributeSchema;
    private final RelationshipSchema relationshipSchema;

    protected BaseSchemaProvider(Class<? extends ResourceNode> clazz) {
        this.attributeSchema = EntityFactory.getAttributeSchema(clazz);
        // Classes that are not Resource types have no relationships, so getRelationshipSchema
        // returns null for them.
        if (Resource.class.isAssignableFrom(clazz)) {
            Class<? extends Resource> eClazz = (Class<? extends Resource>)clazz;
            this.relationshipSchema = EntityFactory.getRelationshipSchema(eClazz);
        } else {
            this.relationshipSchema = null;
        }
    }

    @Override
    public AttributeSchema getAttributeSchema() {
        return this.attributeSchema;
    }

    @Override
    public RelationshipSchema getRelationshipSchema() {
        return this.relationshipSchema;
    }
}
