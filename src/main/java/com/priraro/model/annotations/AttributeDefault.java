package com.priraro.model.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation provides a default attribute
 * value for the getter method, e.g. [isMyFlag, getMyFlag].
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AttributeDefault {
  /**
   * Provide the default as String
   */
  String value();
}
