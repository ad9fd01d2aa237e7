package com.priraro.config.api;

/**
 * A configuration that its "isEnabled" (or "enabled") attribute can switch off.
 */
public interface EnableableConfiguration {
}
