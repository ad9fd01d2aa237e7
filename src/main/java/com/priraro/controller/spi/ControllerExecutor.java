/*
 * Contract for an object that runs a controller. invoke takes a controller instance and an
 * invocation context and may throw the reflective access and invocation exceptions.
 */
package com.priraro.controller.spi;

import com.priraro.inject.Contract;

import java.lang.reflect.InvocationTargetException;

@Contract
public interface ControllerExecutor {

    Class<?> getController();

    Object getDelegate();

    Object invoke(Object controllerInstance, ControllerInvocationContext context)
    throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
}
