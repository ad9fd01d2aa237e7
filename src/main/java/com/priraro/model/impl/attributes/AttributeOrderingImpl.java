package com.priraro.model.impl.attributes;

import com.priraro.attributes.api.AttributeOrdering;
import com.priraro.attributes.api.OrderingOperator;

/**
 * Internal implementation for attribute ordering
 * which wraps the data about a single column
 * order expression in a sql query.
 *
 */
public class AttributeOrderingImpl implements AttributeOrdering {
  private String key;
  private OrderingOperator op;
  @Override
  public String toString() {
    return "AttributeExpressionImpl [key=" + key + ", Operator=" + op + "]";
  }

  /**
   * Holds one key and one direction as passed. Neither is checked for null; the schema check
   * happens in the builder beforehand.
   */
  public AttributeOrderingImpl(String name, OrderingOperator op) {
    this.key = name;
    this.op= op;
  }
  @Override
  public String getKey() {
    return key;
  }
  @Override
  public OrderingOperator getOperator() {
    return op;
  }
}
