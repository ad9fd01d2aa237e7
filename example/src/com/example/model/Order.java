/*
 * Declares the order entity as annotated getters: plain attributes such as number, quantity and
 * tags, a ShippingInfo attribute, and two relationships, to its lines and to its customer.
 */
package com.example.model;

import com.priraro.common.api.Description;
import com.priraro.common.api.IterableResource;
import com.priraro.model.annotations.AttributeDefault;
import com.priraro.model.annotations.AttributeDefinition;
import com.priraro.model.annotations.ComponentDefinition;
import com.priraro.model.annotations.EntityDefinition;
import com.priraro.model.annotations.RelationshipDefinition;
import com.priraro.model.api.Resource;

import java.util.Date;
import java.util.List;

import javax.inject.Named;

/**
 * A customer order: its lines and its customer are related entities, its shipping info a node.
 */
@EntityDefinition(collection = Order.ENTITY_COLLECTION)
@Named(Order.ENTITY_TYPE)
@Description("A customer order")
public interface Order extends Resource {
  String ENTITY_TYPE = "order";
  String ENTITY_COLLECTION = "orders";

  /**
   * The only required attribute here; ranking 9 is above the default of 5.
   */
  @AttributeDefinition(required = true, searchable = true, ranking = 9)
  @Description("Order number")
  String getNumber();

  /**
   * The default is given as text; getDefaultValue passes it to the attribute's value converter.
   */
  @AttributeDefinition
  @AttributeDefault("1")
  Integer getQuantity();

  @AttributeDefinition
  Boolean getPaid();

  @AttributeDefinition
  @ComponentDefinition(clazz = String.class, name = "tag")
  List<String> getTags();

  @AttributeDefinition
  Date getCreated();

  @AttributeDefinition
  ShippingInfo getShipping();

  /**
   * Lines are an owned, iterable relationship; the customer below is single-valued and not owned.
   */
  @RelationshipDefinition(ownership = true)
  IterableResource<? extends OrderLine> getLines();

  @RelationshipDefinition(ownership = false)
  Customer getCustomer();
}
