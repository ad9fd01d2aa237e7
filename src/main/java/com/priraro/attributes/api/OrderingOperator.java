package com.priraro.attributes.api;

/**
 * Sort direction of an attribute ordering.
 */
public enum OrderingOperator {
  ASCENDING,
  DESCENDING
}
