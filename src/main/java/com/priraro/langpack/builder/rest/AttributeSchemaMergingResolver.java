/*
 * Merges a newly built attribute schema into an existing one of the same name. The superclass
 * constructor compares the two, and resolve then picks one of three outcomes: return the new
 * builder unchanged, merge into a copy of the existing schema, or reject the pair.
 */
package com.priraro.langpack.builder.rest;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;

import java.util.Map;

public class AttributeSchemaMergingResolver extends AbstractAttributeSchemaResolver {

    private Map<String, AttributeSchema> entitiesByName;
    private AttributeSchemaBuilder newSchemaBuilder;

    public AttributeSchemaMergingResolver(
            AttributeSchema existingSchema,
            AttributeSchemaBuilder newSchemaBuilder, Map<String, AttributeSchema> entitiesByName) {
        // The new builder is built here only for comparison; the builder itself is kept for the
        // identical case.
        super(existingSchema, newSchemaBuilder.build());
        this.entitiesByName = entitiesByName;
        this.newSchemaBuilder = newSchemaBuilder;
    }

    @Override
    public AttributeSchemaBuilder resolve() {
        AttributeSchemaBuilder result = null;
        if (isSameSchema()) {
            result = newSchemaBuilder;
        }
        else {
            if (toMergeType()) {
                Lazy.LOG.mergingTwoBeanSchema(existingSchema.getType(), commonAttributeCount,
                        existingSchema.toString(), newSchema.toString());
                // The merge starts from a copy of the existing schema, so existing attributes that
                // are absent from the new one survive; no removal set is passed.
                result = updateAttributeSchemaBuilder(createBuilderFromAttributeSchema(existingSchema),
                        attributesToAdd, attributesToReplace, null);
            }
            else {
                throw new IllegalArgumentException("Bean name conflict.\n Existing one : "
                        + existingSchema.toString() + "\n New one : " + newSchema.toString());
            }
        }
        return result;
    }

    @Override
    public String getSchemaName() {
        return existingSchema.getType();
    }
}
