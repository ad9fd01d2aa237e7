/*
 * Gathers the JVM internal names of runtime types that generated classes reference, each taken
 * from the class itself through TypeUtils so they follow the actual classes, plus field
 * descriptors built by wrapping a name in L and ;.
 */
package com.priraro.beans.codegen;

import com.priraro.beans.schema.BeanSchemaProvider;
import com.priraro.codegen.TypeUtils;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.beans.ObjectProxyCallback;
import com.priraro.model.beans.ValueReference;
import com.priraro.model.beans.spi.AbstractObjectFactory;

public interface Constants extends com.priraro.codegen.Constants
{
  String OBJECT_PROXY_CALLBACK_CLASS       = TypeUtils.getJvmName(ObjectProxyCallback.class);
  /**
   * Descriptor form of the name above: internal name a/B gives La/B;.
   */
  String OBJECT_PROXY_CALLBACK_DESCRIPTOR  = "L" + OBJECT_PROXY_CALLBACK_CLASS + ";";
  String OBJECT_PROPERTY_CLASS             = TypeUtils.getJvmName(ObjectProperty.class);
  String OBJECT_PROPERTY_DESCRIPTOR        = "L" + OBJECT_PROPERTY_CLASS + ";";
  String ABSTRACT_OBJECT_FACTORY_CLASS     = TypeUtils.getJvmName(AbstractObjectFactory.class);
  String OBJECT_FACTORY_CLASS              = TypeUtils.getJvmName(ObjectFactory.class);
  String OBJECT_FACTORY_DESCRIPTOR         = "L" + OBJECT_FACTORY_CLASS + ";";
  String VALUE_REFERENCE_CLASS             = TypeUtils.getJvmName(ValueReference.class);
  String VALUE_REFERENCE_DESCRIPTOR        = "L"+VALUE_REFERENCE_CLASS+";";
  String BEAN_SCHEMA_PROVIDER_CLASS        = TypeUtils.getJvmName(BeanSchemaProvider.class);
}
