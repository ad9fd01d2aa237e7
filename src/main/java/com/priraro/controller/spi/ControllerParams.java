/*
 * Extends parameter metadata with the parameter's annotations and a component class.
 */
package com.priraro.controller.spi;

import java.lang.annotation.Annotation;

public interface ControllerParams extends ParamInfo {

    Annotation[] getAnnotations();

    Class<?> getComponentClass();
}
