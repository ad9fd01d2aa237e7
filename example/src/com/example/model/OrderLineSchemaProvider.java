package com.example.model;

import com.priraro.inject.NamedAlias;
import com.priraro.model.impl.BaseSchemaProvider;

import javax.inject.Singleton;

/**
 * Registers the schema of {@link OrderLine} with the schema manager.
 */
@Singleton
@NamedAlias(OrderLine.ENTITY_TYPE)
public class OrderLineSchemaProvider extends BaseSchemaProvider {
  public OrderLineSchemaProvider() {
    super(OrderLine.class);
  }
}
