package com.priraro.attributes.api;

import com.priraro.api.MagnetUri;

import java.util.List;

/**
 * Selects values by expressions over attributes, with paging, ordering and the attributes to
 * return.
 */
public interface AttributeMatch {

  String getEntityClass();

  int getStartPos();

  /**
   * @return the maximum number of results, -1 for no limit
   */
  int getMaxResults();

  int getPageSize();

  int getPageNo();

  MagnetUri getFilter();

  /**
   * @return the names of the attributes to return, empty for all
   */
  List<String> getAttributes();

  List<AttributeExpression> getExpressions();

  List<AttributeOrdering> getOrderings();

  boolean isIncluded(String attributeName);

  boolean isAll();
}
