/*
 * Type annotation kept at runtime that names one class; the Bean annotation's baseType
 * documentation refers to it.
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
public @interface BeanImplementation
{
    Class<?> value();
}
