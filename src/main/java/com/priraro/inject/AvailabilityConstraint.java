package com.priraro.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Constraints on when the service is available (e.g. ServerRuntimeEnvValidation: not in tool mode).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AvailabilityConstraint {
  Class<?>[] value();
}
