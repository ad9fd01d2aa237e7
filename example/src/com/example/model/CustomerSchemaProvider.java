package com.example.model;

import com.priraro.inject.NamedAlias;
import com.priraro.model.impl.BaseSchemaProvider;

import javax.inject.Singleton;

/**
 * Registers the schema of {@link Customer} with the schema manager.
 */
@Singleton
@NamedAlias(Customer.ENTITY_TYPE)
public class CustomerSchemaProvider extends BaseSchemaProvider {
  public CustomerSchemaProvider() {
    super(Customer.class);
  }
}
