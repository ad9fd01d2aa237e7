package com.priraro.controller.api;

import com.priraro.beans.schema.BeanSchemaProvider;
import com.priraro.inject.NamedAlias;

import javax.annotation.Generated;
import javax.inject.Singleton;

@Singleton
@NamedAlias({BeanProperty.TYPE_NAME, ""})
@Generated(value = "com.priraro.beans.codegen.SchemaProviderGenerator", date = "2014-10-28T03:54Z")
public class BeanPropertySchemaProvider extends BeanSchemaProvider {
    public BeanPropertySchemaProvider() {
        super(BeanProperty.class);
    }
}
