/*
 * Builds projections either by copying another projection's schema and attributes, or by passing a
 * node and a collection of attribute names to the base node constructor.
 */
package com.priraro.model.api.projection;

import com.priraro.model.api.ResourceNode;
import com.priraro.model.impl.BaseNode;

import java.util.Collection;
import java.util.Map;

public class ResourceProjectionImpl extends BaseNode implements ResourceProjection {

    public ResourceProjectionImpl(ResourceProjection magnetProjection) {
        super(magnetProjection.getAttributeContainer().getAttributeSchema());
        // Values are set one by one through setAttribute after the schema is in place.
        for (Map.Entry<String, Object> attrib : magnetProjection.getAttributeContainer().getAttributes().entrySet()) {
            setAttribute(attrib.getKey(), attrib.getValue());
        }
    }

    public ResourceProjectionImpl(ResourceNode magnetNode,Collection<String> attributes) {
        super(magnetNode,attributes);
    }
}
