package com.priraro.config.spi;

import com.priraro.common.SimpleReferenceWriteable;
import com.priraro.inject.Contract;

/**
 * Runs on every configuration before its configured service is built, in rank order. It may
 * replace the configuration given to the service (runtime) and the one stored (persisted).
 */
@Contract
public interface ConfigurationInterceptor {
  /**
   * @param runtimePcRef the configuration the service is built with.
   * @param persistPcRef the configuration to store.
   * @param persistCfgRef set to true when the persisted configuration must be stored.
   * @param chain the rest of the interceptors; call {@link Chain#proceed} to run them.
   */
  void intercept(SimpleReferenceWriteable<ProviderConfiguration<?>> runtimePcRef,
      SimpleReferenceWriteable<ProviderConfiguration<?>> persistPcRef,
      SimpleReferenceWriteable<Boolean> persistCfgRef, Chain chain);

  /**
   * The interceptors still to run.
   */
  interface Chain {
    /**
     * Runs the next interceptor, which is given this chain.
     */
    void proceed(SimpleReferenceWriteable<ProviderConfiguration<?>> runtimePcRef,
        SimpleReferenceWriteable<ProviderConfiguration<?>> persistPcRef,
        SimpleReferenceWriteable<Boolean> persistCfgRef, Chain chain);
  }
}
