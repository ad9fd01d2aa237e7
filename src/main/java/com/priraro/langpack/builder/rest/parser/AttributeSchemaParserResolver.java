package com.priraro.langpack.builder.rest.parser;

import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.common.MVMap;
import com.priraro.langpack.builder.rest.AbstractAttributeSchemaResolver;

import java.util.Map;

/**
 * An attribute schema resolver used during the parsing of REST examples.
 */
public class AttributeSchemaParserResolver extends AbstractAttributeSchemaResolver {

    private Map<String, AttributeSchemaBuilder> rawSchemaMap;

    private MVMap<String, String> schemaParentMap = new MVMap<String, String>();

    private AttributeSchemaBuilder existingSchemaBuilder;

    private AttributeSchemaBuilder newSchemaBuilder;

    private String parentNodeName;

    private String baseName;

    private String baseNameToReturn;

    public AttributeSchemaParserResolver(AttributeSchemaBuilder existingSchemaBuilder,
            AttributeSchemaBuilder newSchemaBuilder, Map<String, AttributeSchemaBuilder> rawSchemaMap,
            MVMap<String, String> schemaParentMap, String parentNodeName) {
        // The base resolver compares built snapshots, while the builders are kept so they can be
        // changed and registered in rawSchemaMap.
        super(existingSchemaBuilder.build(), newSchemaBuilder.build());
        this.existingSchemaBuilder = existingSchemaBuilder;
        this.newSchemaBuilder = newSchemaBuilder;
        this.rawSchemaMap = rawSchemaMap;
        this.schemaParentMap = schemaParentMap;
        this.parentNodeName = parentNodeName;
        baseName = newSchema.getType();
        baseNameToReturn = baseName;
    }

    /**
     * Resolves the difference of two AttributeSchemaBuilder.
     */
    @Override
    public AttributeSchemaBuilder resolve() {
        AttributeSchemaBuilder result = null;
        if (isSameSchema()) {
            baseNameToReturn = existingSchema.getType();
            result = existingSchemaBuilder;
        } else if (toMergeType()) {
            AbstractAttributeSchemaResolver.Lazy.LOG.mergingTwoBeanSchema(baseName, commonAttributeCount,
                    existingSchema.toString(), newSchema.toString());
            // Merged attributes go into the existing builder, which is registered again under the
            // existing type name.
            result = updateAttributeSchemaBuilder(existingSchemaBuilder, attributesToAdd, attributesToReplace, null);
            rawSchemaMap.put(existingSchema.getType(), result);
            baseNameToReturn = existingSchema.getType();
        } else { // Create a new name for this new type
            // Parented types are prefixed with the parent, e.g. parent "Order" and type "Item"
            // give "OrderItem". Without a parent, a counter follows the number of recorded
            // parents, e.g. two recorded parents turn "Item" into "Item3", skipping names already taken.
            if (null != parentNodeName) {
                baseNameToReturn = getNodeNameWithParent(baseName, parentNodeName);
                schemaParentMap.addIfAbsent(baseName, parentNodeName);
            } else {
                int count = schemaParentMap.get(baseName).size() + 1;
                while (rawSchemaMap.containsKey(baseName + count)) {
                    count++;
                }
                baseNameToReturn = baseName + count;
            }
            // Type and entity class are both renamed so that the generated class name matches the
            // rawSchemaMap key.
            newSchemaBuilder.type(baseNameToReturn).entityClass(baseNameToReturn);
            rawSchemaMap.put(baseNameToReturn, newSchemaBuilder);
            result = newSchemaBuilder;
        }
        return result;
    }

    @Override
    public String getSchemaName() {
        return baseNameToReturn;
    }

    @Override
    protected boolean toMergeType() {
        // Check if there is already an existing schema defined for the same
        // parent
        if (isSchemaDefined(newSchema.getType(), parentNodeName)) {
            return true;
        }
        return super.toMergeType();
    }

    private boolean isSchemaDefined(String baseName, String parentNodeName) {
        // A type counts as defined when its key is present and either there is no parent and no
        // parents are recorded for it, or this parent is recorded.
        return rawSchemaMap.containsKey(baseName)
                && ((null == parentNodeName && schemaParentMap.get(baseName).isEmpty()) || (null != parentNodeName && schemaParentMap
                        .get(baseName).contains(parentNodeName)));
    }

    private String getNodeNameWithParent(String baseName, String parentNodeName) {
        return parentNodeName + baseName;
    }
}
