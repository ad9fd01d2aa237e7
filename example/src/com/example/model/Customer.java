/*
 * Declares the customer entity, kept in the "customers" collection under type "customer", with a
 * single searchable name attribute.
 */
package com.example.model;

import com.priraro.model.annotations.AttributeDefinition;
import com.priraro.model.annotations.EntityDefinition;
import com.priraro.model.api.Resource;

import javax.inject.Named;

/**
 * The customer who placed an order.
 */
@EntityDefinition(collection = Customer.ENTITY_COLLECTION)
@Named(Customer.ENTITY_TYPE)
public interface Customer extends Resource {
  String ENTITY_TYPE = "customer";
  String ENTITY_COLLECTION = "customers";

  @AttributeDefinition(searchable = true)
  String getName();
}
