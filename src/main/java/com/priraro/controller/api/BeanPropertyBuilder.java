package com.priraro.controller.api;

import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.beans.ValueReference;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to build BeanProperty.
 */
public class BeanPropertyBuilder {
  /**
   * Keyed by property, so setting the same property twice keeps only the last value.
   */
  private final Map<ObjectProperty, Object> values = new HashMap<>();
  private final ObjectFactory<BeanProperty> factory = ObjectFactory.get(BeanProperty.class);

  /**
   * Allows the builder to be reset
   */
  public void reset() {
    values.clear();
  }

  /**
   * Instantiates an {@link BeanProperty} with the current state
   *
   * @return {@link BeanProperty}
   */
  public BeanProperty build() {
    // Each call makes a new instance from the current values. The builder keeps its state until
    // reset, so it can build repeatedly.
    final BeanProperty instance = factory.create();
    for(final Map.Entry<ObjectProperty, Object> entry: values.entrySet()) {
      // ValueReference values are stored through setReference rather than set as plain values.
      if (entry.getValue() instanceof ValueReference) {
        entry.getKey().setReference(instance, (ValueReference) entry.getValue());
      } else {
        entry.getKey().set(instance, entry.getValue());
      }
    }
    return instance;
  }

  /**
   * Sets the name
   *
   * @param value {@link String}
   * @return this for chained set calls
   */
  public BeanPropertyBuilder name(final String value) {
    values.put(factory.getProperty("name"), value);
    return this;
  }

  /**
   * Sets the beanType
   *
   * @param value {@link BeanType}
   * @return this for chained set calls
   */
  public BeanPropertyBuilder beanType(final BeanType value) {
    values.put(factory.getProperty("beanType"), value);
    return this;
  }
}
