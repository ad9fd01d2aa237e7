/*
 * A runtime-visible annotation for parameters and methods that names a class through its clazz
 * element.
 */
package com.priraro.controller.spi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface CollectionClass {

    // Required element, since no default is declared.
    Class<?> clazz();
}
