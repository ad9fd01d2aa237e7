package com.priraro.controller.api;

import com.priraro.model.beans.Bean;

import java.util.List;

import javax.inject.Named;

/**
 * A representation of a Bean in schema form.
 */
@Named(BeanSchema.TYPE_NAME)
@Bean
public interface BeanSchema {

  /**
   * The name of this type. Because of name compressing and class loaders we do not in general use the class name.
   */
  public static final String TYPE_NAME = "bean-schema";

  /**
   * Read-only view. Instances come from BeanSchemaBuilder.
   */
  public String getName();

  public String getShortName();

  public String getPluralName();

  public String getDescription();

  /**
   * One BeanProperty for each property of the described bean.
   */
  public List<BeanProperty> getProperties();
}
