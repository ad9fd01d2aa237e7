package com.priraro.spi;

import com.priraro.context.api.Context;

import java.lang.reflect.Method;

/**
 * One call of a method on a service.
 *
 * @param <T> the service contract
 */
public interface InvocationContext<T> {

  /**
   * @return the contract of the service called
   */
  Class<?> getTarget();

  /**
   * @return the context the call ran in, or null
   */
  Context getContext();

  Method getMethod();

  Object[] getParameters();
}
