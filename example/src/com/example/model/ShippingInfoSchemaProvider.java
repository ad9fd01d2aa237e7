package com.example.model;

import com.priraro.inject.NamedAlias;
import com.priraro.model.impl.BaseSchemaProvider;

import javax.inject.Singleton;

/**
 * Registers the schema of {@link ShippingInfo} with the schema manager.
 */
@Singleton
@NamedAlias(ShippingInfo.ENTITY_TYPE)
public class ShippingInfoSchemaProvider extends BaseSchemaProvider {
  public ShippingInfoSchemaProvider() {
    super(ShippingInfo.class);
  }
}
