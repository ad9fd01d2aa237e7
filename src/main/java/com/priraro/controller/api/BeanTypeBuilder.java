/*
 * Collects BeanType property values keyed by their ObjectProperty, then applies them to a new
 * instance from the BeanType object factory on each build. Calling a setter again for the same
 * property replaces its earlier value, and reset clears all collected values.
 */
package com.priraro.controller.api;

import com.priraro.attributes.api.AttributeType;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.beans.ValueReference;

import java.util.HashMap;
import java.util.Map;

public class BeanTypeBuilder {
  private final Map<ObjectProperty, Object> values = new HashMap<ObjectProperty, Object>();
  private final ObjectFactory<BeanType> factory = ObjectFactory.get(BeanType.class);

  public void reset() {
    values.clear();
  }
  
  /**
   * ValueReference values are bound with setReference, and all others with set. The collected
   * values are kept after building, so repeated builds yield separate instances holding the same
   * values until reset.
   */
  public BeanType build() {
    BeanType instance = factory.create();
    for(Map.Entry<ObjectProperty, Object> entry : values.entrySet()) {
      if(entry.getValue() instanceof ValueReference<?>) {
        entry.getKey().setReference(instance, (ValueReference<?>)entry.getValue());
      }
      else {
        entry.getKey().set(instance, entry.getValue());
      }
    }
    return instance;
  }
  
  public  BeanTypeBuilder type(com.priraro.attributes.api.AttributeType.Type value){
    values.put(factory.getProperty("type"), value);
    return this;
  }

  public  BeanTypeBuilder beanSchemaName(java.lang.String value){
    values.put(factory.getProperty("beanSchemaName"), value);
    return this;
  }

  public  BeanTypeBuilder componentType(com.priraro.controller.api.BeanType value){
    values.put(factory.getProperty("componentType"), value);
    return this;
  }
}
