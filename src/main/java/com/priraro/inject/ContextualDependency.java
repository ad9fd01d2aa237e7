package com.priraro.inject;

/**
 * Describes the injection point a {@link ContextualProvider} serves.
 */
public interface ContextualDependency {
}
