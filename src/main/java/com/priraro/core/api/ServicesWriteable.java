package com.priraro.core.api;

/**
 * Services that can take more services.
 */
public interface ServicesWriteable extends Services, ServiceInfoProvider {
  /**
   * Registers an existing object as a service under its class and contracts.
   */
  void register(Object service);

  Injector getInjector();
}
