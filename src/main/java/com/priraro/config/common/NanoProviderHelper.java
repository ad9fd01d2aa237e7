package com.priraro.config.common;

import com.priraro.common.api.SupportedTargets;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The runtime's view of the provider annotations.
 */
public class NanoProviderHelper {
  private static final NanoProviderHelper INSTANCE = new NanoProviderHelper();

  public static NanoProviderHelper getInstance() {
    return INSTANCE;
  }

  /**
   * @return the {@link SupportedTargets} of the service's class, or null (any target) when it has none.
   */
  public Set<Class<?>> supportedTargetsOf(Object service) {
    Class<?> type = service instanceof Class ? (Class<?>) service : service.getClass();
    SupportedTargets st = type.getAnnotation(SupportedTargets.class);
    return null == st ? null : new LinkedHashSet<Class<?>>(Arrays.asList(st.value()));
  }
}
