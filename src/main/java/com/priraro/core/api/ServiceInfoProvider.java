package com.priraro.core.api;

import com.priraro.common.api.Reference;

/**
 * Gives what the runtime knows of a referenced service.
 */
public interface ServiceInfoProvider {
  ServiceInfo getServiceInfo(Reference<?> reference);
}
