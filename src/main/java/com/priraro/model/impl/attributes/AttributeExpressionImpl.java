package com.priraro.model.impl.attributes;

import com.priraro.attributes.api.AttributeExpression;
import com.priraro.attributes.api.ComparisonOperator;

/**
 * Internal implementation for attribute expressions
 * which wraps the data about a single column
 * expression in a sql query.
 * 
 */
public class AttributeExpressionImpl implements AttributeExpression {
  private String key;
  private Object value;
  private ComparisonOperator op;
  @Override
  public String toString() {
    return "AttributeExpressionImpl [key=" + key + ", Operator=" + op + ", value=" + value + "]";
  }
/**
 * Constructor that takes key and value
 * with an equal operator
 * @param name
 * @param value
 */
  public AttributeExpressionImpl(String name, Object value) {
    this.key = name;
    this.op= ComparisonOperator.EQUAL;
    this.value = value;
  }
  
/**
 * Constructor that takes key, value and
 * an operator
 * @param name
 * @param op
 * @param value
 */
  public AttributeExpressionImpl(String name, ComparisonOperator op, Object value) {
    this.key = name;
    this.op= op;
    this.value = value;
  }
  

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public Object getValue() {
    return value;
  }
/**
 * getter for operator.
 */
  @Override
  public ComparisonOperator getOperator() {
    return op;
  }
}
