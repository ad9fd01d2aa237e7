package com.priraro.model.beans;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the annotated bean method is to be treated by the reflective bean methods
 * as though the method did not exist in the bean. This is meant for methods that
 * seem to follow the javabean design patterns, but do not actually implement a javabean property.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IgnoreMethod {
}
