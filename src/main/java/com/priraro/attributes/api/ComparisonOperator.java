package com.priraro.attributes.api;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Operators of an attribute expression. A relational operator compares the attribute with one
 * value of the attribute's type; a set operator compares it with a list of values. LIKE compares
 * with a pattern, where '%' matches any text and '_' one character.
 */
public enum ComparisonOperator {
  EQUAL,
  NOT_EQUAL,
  LESS_THAN,
  LESS_THAN_OR_EQUAL,
  GREATER_THAN,
  GREATER_THAN_OR_EQUAL,
  LIKE,
  IN,
  NOT_IN;

  public static final Set<ComparisonOperator> RELATIONAL_COMPARISON_OPERATORS = Collections.unmodifiableSet(
      EnumSet.of(EQUAL, NOT_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL));

  public static final Set<ComparisonOperator> SET_COMPARISON_OPERATORS = Collections.unmodifiableSet(
      EnumSet.of(IN, NOT_IN));
}
