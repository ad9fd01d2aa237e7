package com.priraro.attributes.api;

import com.priraro.api.MagnetUri;

/**
 * Builds an attribute match.
 *
 * @param <U> the match built
 * @param <T> the builder itself, returned by every setter
 */
public interface AttributeMatchBuilderInterface<U extends AttributeMatch, T extends AttributeMatchBuilderInterface<U, T>> {

  T startPos(int value);

  T maxResults(int value);

  T pageSize(int value);

  T pageNo(int value);

  T filter(MagnetUri filter);

  T addAttributes(String... attributes);

  T addAttribute(String attribute);

  /**
   * @param commaSeparatedAttributes attribute names separated by commas
   */
  T addAttributeList(String commaSeparatedAttributes);

  /**
   * Adds an EQUAL expression.
   */
  T addExpression(String field, Object expression);

  T addExpression(String field, ComparisonOperator op, Object expression);

  /**
   * Adds an EQUAL expression for a physical URI, a LIKE expression for an abstract one.
   */
  T addExpression(String field, MagnetUri uri);

  T addOrdering(String field, OrderingOperator ordering);

  void addAll(AttributeMatch extras);

  U build();
}
