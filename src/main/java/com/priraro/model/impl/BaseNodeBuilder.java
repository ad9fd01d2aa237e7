/*
 * Node builder that collects attributes on itself; build hands the builder to
 * EntityFactory.copyNode and returns the result.
 */
package com.priraro.model.impl;

import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceNodeBuilder;
import com.priraro.model.api.common.EntityFactory;

public class BaseNodeBuilder<U extends ResourceNode, T extends ResourceNodeBuilder<U, T>> extends BaseNode implements ResourceNodeBuilder<U, T> {

    @Override
    public U build() {
        return EntityFactory.copyNode(this);
    }


}
