package com.priraro.model.api;

import com.priraro.inject.Contract;

/**
 * Schema Manager contract.
 * <p/>
 * Combines the "simple" schema manager interface and the
 * full schema manager interface.
 *
 */
@Contract
public interface ResourceSchemaManager extends SchemaManager {

}
