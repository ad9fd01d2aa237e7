/*
 * Type annotation kept at runtime, so reflection can read the single class it names for the
 * annotated type.
 */
package com.priraro.model.beans;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BeanFactory
{
    Class<?> value();
}
