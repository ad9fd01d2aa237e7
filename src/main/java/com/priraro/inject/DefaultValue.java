package com.priraro.inject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter or bean method to have a string-literal default value.
 */
@Target({ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DefaultValue {
  /** The string value of the literal or expression for default configuration */
  public String value() default "";

  /** Is the value to be interpreted as a string literal (default), or expression (DI binding name) */
  public boolean valueIsLiteral() default true;

  /** Whether an empty string is accepted as a value */
  public boolean allowEmptyString() default false;

  /** Optional system property name to lookup for default value */
  public String systemProperty() default "";
}
