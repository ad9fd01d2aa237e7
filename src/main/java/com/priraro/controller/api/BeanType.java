/*
 * Bean describing a property's type: its kind, a bean class name, and a collection component type.
 */
package com.priraro.controller.api;

import com.priraro.attributes.api.AttributeType;
import com.priraro.model.beans.Bean;

import javax.inject.Named;

@Named(BeanType.TYPE_NAME)
@Bean
public interface BeanType {
  public static final String TYPE_NAME = "bean-type";
  AttributeType.Type getType();
  String getBeanSchemaName();
  BeanType getComponentType();
}
