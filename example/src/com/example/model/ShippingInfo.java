package com.example.model;

import com.priraro.model.annotations.AttributeDefinition;
import com.priraro.model.annotations.EntityDefinition;
import com.priraro.model.api.ResourceNode;

import javax.inject.Named;

/**
 * Where an order is shipped to; a node held inside the order.
 */
@EntityDefinition(collection = ShippingInfo.ENTITY_COLLECTION)
@Named(ShippingInfo.ENTITY_TYPE)
public interface ShippingInfo extends ResourceNode {
  String ENTITY_TYPE = "shippinginfo";
  String ENTITY_COLLECTION = "shippinginfos";

  @AttributeDefinition
  String getStreet();

  @AttributeDefinition
  String getCity();
}
