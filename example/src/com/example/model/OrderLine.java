package com.example.model;

import com.priraro.model.annotations.AttributeDefinition;
import com.priraro.model.annotations.EntityDefinition;
import com.priraro.model.annotations.RelatesTo;
import com.priraro.model.api.Resource;

import javax.inject.Named;

/**
 * One line of an order. The order also reaches its lines back through "backlines".
 */
@EntityDefinition(collection = OrderLine.ENTITY_COLLECTION)
@Named(OrderLine.ENTITY_TYPE)
@RelatesTo(entityClass = Order.class, relation = "backlines", multiValued = true, ownership = false)
public interface OrderLine extends Resource {
  String ENTITY_TYPE = "orderline";
  String ENTITY_COLLECTION = "orderlines";

  @AttributeDefinition(required = true)
  String getSku();

  @AttributeDefinition
  Double getPrice();
}
