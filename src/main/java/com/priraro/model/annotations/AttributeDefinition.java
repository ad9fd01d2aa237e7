package com.priraro.model.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation marks a getter method as being an attribute in the
 * resource schema. See Resource for the available system attribute names.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AttributeDefinition {
  /**
   * indicates whether  attribute is required (non nullable)
   */
  boolean required() default false;

  /**
   * search ranking factor of the attribute.
   */
  int ranking() default 5;

  /**
   * indicates whether attribute is searchable
   */
  boolean searchable() default false;

  /**
   * indicates whether attribute is returned in query results
   */
  boolean visible() default true;

  /**
   * apply value indexing for the attribute
   */
  boolean indexed() default false;
}
