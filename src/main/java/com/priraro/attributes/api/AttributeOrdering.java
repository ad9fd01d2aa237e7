package com.priraro.attributes.api;

/**
 * Orders the results of a match by one attribute.
 */
public interface AttributeOrdering {

  String getKey();

  OrderingOperator getOperator();
}
