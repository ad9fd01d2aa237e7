/*
 * Singleton schema provider built from Trip, registered under the alias "trip"; the JSON tests
 * round-trip it and use its attribute schema as a controller bean.
 */
package com.priraro.model.marshall.json;

import com.priraro.inject.NamedAlias;
import com.priraro.model.impl.BaseSchemaProvider;

import javax.inject.Singleton;

@Singleton
@NamedAlias("trip")
public class TripSchemaProvider extends BaseSchemaProvider {
  public TripSchemaProvider() {
    super(Trip.class);
  }
}
