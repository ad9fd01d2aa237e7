package com.priraro.spi;

/**
 * The outcome of a call on a service.
 */
public interface ProviderEvent {

  boolean wasSuccessful();

  /**
   * @return the result of the call
   * @throws Throwable what the call threw
   */
  Object getResult() throws Throwable;
}
