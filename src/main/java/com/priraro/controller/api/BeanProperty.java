package com.priraro.controller.api;

import com.priraro.model.beans.Bean;

import javax.inject.Named;

/**
 * Meta data about a bean property. This includes the property type.
 */
@Named(BeanProperty.TYPE_NAME)
@Bean
public interface BeanProperty {

  /**
   * The name of this type. Because of name compressing and classloaders we do not in general use the class name.
   */
  public static final String TYPE_NAME = "bean-property";

  /**
   * Get the name of the property.
   *
   * @return name of the property
   */
  public String getName();

  /**
   * The bean type.
   *
   * @return the bean type of the property
   */
  public BeanType getBeanType();

}
