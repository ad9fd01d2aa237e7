/*
 * Annotation kept at runtime that lists classes on a type, method, field or parameter; reflection
 * reads the required class array.
 */
package com.priraro.common.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The classes a service or parameter supports.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface SupportedTargets {
  Class<?>[] value();
}
