package com.priraro.spi;

import java.util.Set;

/**
 * Told of the outcome of calls on services.
 *
 * @param <T> the service contract listened to
 */
public interface ServiceListener<T> extends PlatformProvider {

  void onResultEvent(InvocationContext<T> invocationContext, ProviderEvent event);

  /**
   * @return the contracts listened to, null for all
   */
  Set<Class<?>> getSupportedTargets();
}
