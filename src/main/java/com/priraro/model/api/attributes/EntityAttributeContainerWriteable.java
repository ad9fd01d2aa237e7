package com.priraro.model.api.attributes;

import com.priraro.attributes.api.AttributeContainerWriteable;
import com.priraro.common.api.Activatable;
import com.priraro.common.api.Versionable;

/**
 * A writable container for the entity attributes.
 *
 */
public interface EntityAttributeContainerWriteable extends AttributeContainerWriteable, Activatable, Versionable {

}
