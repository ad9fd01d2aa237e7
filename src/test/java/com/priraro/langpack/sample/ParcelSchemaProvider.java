/*
 * Supplies Parcel's attribute schema by passing its interface to the base provider, as a single
 * instance.
 */
package com.priraro.langpack.sample;

import com.priraro.model.impl.BaseSchemaProvider;

import javax.inject.Singleton;

@Singleton
public class ParcelSchemaProvider extends BaseSchemaProvider {
  public ParcelSchemaProvider() {
    super(Parcel.class);
  }
}
