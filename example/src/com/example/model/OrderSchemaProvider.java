package com.example.model;

import com.priraro.inject.NamedAlias;
import com.priraro.model.impl.BaseSchemaProvider;

import javax.inject.Singleton;

/**
 * Registers the schema of {@link Order} with the schema manager.
 */
@Singleton
@NamedAlias(Order.ENTITY_TYPE)
public class OrderSchemaProvider extends BaseSchemaProvider {
  public OrderSchemaProvider() {
    super(Order.class);
  }
}
