package com.priraro.controller.api;

import com.priraro.beans.schema.BeanSchemaProvider;
import com.priraro.inject.NamedAlias;

import javax.annotation.Generated;
import javax.inject.Singleton;

@Singleton
@NamedAlias({"bean-type", ""})
@Generated(
  value = "com.priraro.beans.codegen.SchemaProviderGenerator",
  date = "2014-10-28T03:54Z"
)
public class BeanTypeSchemaProvider extends BeanSchemaProvider {
  public BeanTypeSchemaProvider() {
    super(BeanType.class);
  }
}
