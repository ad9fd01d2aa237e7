/*
 * Singleton schema provider built from Place, registered under the alias "place".
 */
package com.priraro.model.marshall.json;

import com.priraro.inject.NamedAlias;
import com.priraro.model.impl.BaseSchemaProvider;

import javax.inject.Singleton;

@Singleton
@NamedAlias("place")
public class PlaceSchemaProvider extends BaseSchemaProvider {
  public PlaceSchemaProvider() {
    super(Place.class);
  }
}
