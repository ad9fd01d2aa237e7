package com.priraro.inject;

import com.priraro.common.api.Reference;
import javax.inject.Provider;

/**
 * A service that provides values of its external contracts, per injection point.
 */
public interface ContextualProvider<T> extends Provider<T> {
  T get(ContextualDependency dependency);

  Reference<T> getProvider(ContextualDependency dependency);
}
