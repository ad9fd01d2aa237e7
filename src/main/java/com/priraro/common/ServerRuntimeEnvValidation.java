package com.priraro.common;

/**
 * Availability constraint of services that run only in a server runtime: such a service is absent
 * while the environment is in "tool" mode.
 */
public class ServerRuntimeEnvValidation {
}
