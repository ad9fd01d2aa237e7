/*
 * Contract for producing ParamInfo from one annotation type, given a method, a parameter position
 * and that parameter's annotation instance.
 */
package com.priraro.controller.spi;

import com.priraro.inject.Contract;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

@Contract
public interface ParamInfoProvider<T extends Annotation> {

    ParamInfo getParamInfo(Method m, int index, T anno);
}
