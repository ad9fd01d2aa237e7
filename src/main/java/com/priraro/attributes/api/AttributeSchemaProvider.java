package com.priraro.attributes.api;

import com.priraro.inject.Contract;

/**
 * A service that provides the attribute schema of one type.
 */
@Contract
public interface AttributeSchemaProvider {

  AttributeSchema getAttributeSchema();
}
