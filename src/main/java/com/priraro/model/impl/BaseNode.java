/*
 * Attribute-holding node that acts as its own attribute container and writable container. It can
 * be built as a sparse copy of another node limited to a set of attribute names, backed by a
 * matching partial schema. Every setAttribute routes the value through copy, so nested
 * projections, resources and nodes are copied before they are stored. Schemas for a node class
 * come from EntityFactory through the buildSchema methods.
 */
package com.priraro.model.impl;

import com.priraro.attributes.api.AttributeContainer;
import com.priraro.attributes.api.AttributeContainerWriteable;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceNodeWriteable;
import com.priraro.model.api.common.BasicAttributeSchema;
import com.priraro.model.api.common.EntityFactory;
import com.priraro.model.api.projection.ResourceProjection;
import com.priraro.model.impl.attributes.NodeAttributeContainer;

import java.io.Serializable;
import java.util.Collection;

/**
 * Base node implementation
 */
public class BaseNode extends NodeAttributeContainer implements ResourceNode, ResourceNodeWriteable, Serializable {
    /**
     * Constructor
     */
    public BaseNode() {
        super();
    }

    public BaseNode(ResourceNode another) {
        super(another.getAttributeContainer());
    }

    public BaseNode(AttributeContainer another) {
        super(another);
    }

    public BaseNode(AttributeSchema schema) {
        super(schema);
    }

    /**
     * Creates a sparse copy of the given node that holds only the specified attributes
     * (all attributes if the collection is null or just "*").
     *
     * @param magnetNode the node to copy
     * @param attributes names of the attributes to keep
     */
    public BaseNode(ResourceNode magnetNode, Collection<String> attributes) {

        // The partial schema must exist first, because the loop below walks its keys to decide
        // which attributes to copy.
        super(createAttributeSchema(magnetNode, attributes));
        if (isAllAttributes(attributes)) {
            getAttributeContainerWriteable().applyAttributes(magnetNode.getAttributeContainer().getAttributes());
        } else {
            // Only names in the partial schema are read, and null values are skipped, so absent
            // attributes stay unset in the copy.
            for (String name : getAttributeContainer().getAttributeSchema().getSchemaMap().keySet()) {
                Object value = magnetNode.getAttributeContainer().getValue(name);
                if (value != null) {
                    getAttributeContainerWriteable().setAttribute(name, value);
                }
            }
        }
        // The copy is flagged sparse even when every attribute was copied.
        this.setSparse(true);
    }

    protected static AttributeSchema createAttributeSchema(ResourceNode node, Collection<String> attributes) {
        AttributeSchema fullAttributeSchema = node.getAttributeContainer().getAttributeSchema();

        return createPartialAttributeSchema(attributes, fullAttributeSchema);
    }

    protected static AttributeSchema createPartialAttributeSchema(Collection<String> attributes,
                                                                  AttributeSchema fullAttributeSchema) {
        if (isAllAttributes(attributes)) {
            // For the all-attributes case the source's own schema object is reused, and no new
            // schema is built.
            return fullAttributeSchema;
        }
        // build sparse attribute schema
        return BasicAttributeSchema.builder().entityClass(fullAttributeSchema.getEntityClass())
                .collection(fullAttributeSchema.getCollection()).type(fullAttributeSchema.getType()).dynamic(false)
                .description(fullAttributeSchema.getDescription()).addAttributeTypes(fullAttributeSchema, attributes)
                .build();
    }

    private static boolean isAllAttributes(Collection<String> attributes) {
        // && binds tighter than ||, so this is true for null or for exactly one entry equal to
        // "*". For example, ["*"] gives true, while ["*", "name"] gives false.
        return attributes == null || attributes.size() == 1 && "*".equals(attributes.iterator().next());
    }


    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append(attributes);
        return builder.toString();
    }

    @Override
    public void setAttribute(String attrKey, Object value) {
        // Each value is passed through copy before it is stored.
        super.setAttribute(attrKey, copy(attrKey, value));
    }

    @Override
    protected Object copy(String key, Object value) {

        Object copy;
        // Branches run from the most specific kind down, so a value of several kinds takes the
        // first branch that matches.
        if (ResourceProjection.class.isInstance(value)) {
            copy = EntityFactory.copyResourceProjection(ResourceProjection.class.cast(value));
        } else if (Resource.class.isInstance(value)) {
            Resource toCopy = Resource.class.cast(value);
            AttributeSchema attributeSchema = toCopy.getAttributeContainer().getAttributeSchema();
            // Values that have a schema are copied by EntityFactory; those without one fall back
            // to a constructor copy.
            if (attributeSchema != null) {
                copy = EntityFactory.copyEntity(toCopy);
            } else {
                copy = new BaseEntity(toCopy);

            }
        } else if (ResourceNode.class.isInstance(value)) {
            ResourceNode toCopy = ResourceNode.class.cast(value);
            AttributeSchema attributeSchema = toCopy.getAttributeContainer().getAttributeSchema();
            if (attributeSchema != null) {
                copy = EntityFactory.copyNode(ResourceNode.class.cast(value));
            } else {
                copy = new BaseNode(toCopy);
            }
        } else {
            // Values that are not projections, resources or nodes go to the superclass copy.
            copy = super.copy(key, value);
        }
        return copy;
    }

    @Override
    public AttributeContainer getAttributeContainer() {
        return this;
    }

    @Override
    public AttributeContainerWriteable getAttributeContainerWriteable() {
        return this;
    }


    protected void buildSchema(Class<? extends ResourceNode> clazz) {
        // Replaces the attribute schema with the one EntityFactory gives for this class.
        this.setAttributeSchema(EntityFactory.getAttributeSchema(clazz));
    }

    protected void buildSchema(Class<? extends ResourceNode> clazz, Collection<String> attributeNames) {
        this.setAttributeSchema(EntityFactory.getAttributeSchema(clazz, attributeNames));
    }


}
