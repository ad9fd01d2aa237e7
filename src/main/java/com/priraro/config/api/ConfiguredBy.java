package com.priraro.config.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a configured service: one instance per configuration of the given {@link ConfigBean}
 * interface, built with that configuration.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ConfiguredBy {
  /**
   * @return the config bean interface.
   */
  Class<?> value();
}
