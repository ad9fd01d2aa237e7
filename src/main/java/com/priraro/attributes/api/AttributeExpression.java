package com.priraro.attributes.api;

/**
 * One comparison of an attribute match: attribute, operator and value.
 */
public interface AttributeExpression {

  String getKey();

  ComparisonOperator getOperator();

  Object getValue();
}
