/*
 * Writable attribute container with no behaviour of its own: each constructor passes an optional
 * schema, or another container's schema and attributes, to CoreAttributeContainer.
 */
package com.priraro.model.impl.attributes;

import com.priraro.attributes.api.AttributeContainer;
import com.priraro.attributes.api.AttributeContainerWriteable;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.common.CoreAttributeContainer;
import com.priraro.common.api.Modifiable;
import com.priraro.common.api.ReadOnlyTarget;
import com.priraro.common.api.Validatable;

/**
 * Basic, not read-only implementation of the AttributeContainer interface.
 *
 */
public class NodeAttributeContainer extends CoreAttributeContainer implements AttributeContainerWriteable, ReadOnlyTarget, Validatable, Modifiable {

    public NodeAttributeContainer() {
    }

    public NodeAttributeContainer(AttributeSchema schema) {
        super(schema);
    }

    /**
     * Takes the other container's schema and attributes; whether they are shared or copied is
     * decided by the parent constructor.
     */
    public NodeAttributeContainer(AttributeContainer another) {
        super(another.getAttributeSchema(), another.getAttributes());
    }
}
