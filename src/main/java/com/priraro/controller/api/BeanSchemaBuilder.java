package com.priraro.controller.api;

import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.beans.ValueReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to build BeanSchema.
 */
public class BeanSchemaBuilder {
  /**
   * Keyed by property, so setting the same property again replaces the earlier value.
   */
  private final Map<ObjectProperty, Object> values = new HashMap<>();
  /**
   * The property names passed to getProperty in the setters must match the BeanSchema getter
   * names, such as "shortName" for getShortName.
   */
  private final ObjectFactory<BeanSchema> factory = ObjectFactory.get(BeanSchema.class);

  /**
   * Allows the builder to be reset
   */
  public void reset() {
    values.clear();
  }

  /**
   * Instantiates an {@link BeanSchema} with the current state
   *
   * @return {@link BeanSchema}
   */
  public BeanSchema build() {
    // Each call creates a fresh instance from the current values. State stays until reset, so
    // repeated builds give equal copies.
    final BeanSchema instance = factory.create();
    for(final Map.Entry<ObjectProperty, Object> entry: values.entrySet()) {
      // ValueReference values go through setReference instead of set.
      if (entry.getValue() instanceof ValueReference) {
        entry.getKey().setReference(instance, (ValueReference) entry.getValue());
      } else {
        entry.getKey().set(instance, entry.getValue());
      }
    }
    return instance;
  }

  /**
   * Sets the description
   *
   * @param value {@link String}
   * @return this for chained set calls
   */
  public BeanSchemaBuilder description(final String value) {
    values.put(factory.getProperty("description"), value);
    return this;
  }

  /**
   * Sets the name
   *
   * @param value {@link String}
   * @return this for chained set calls
   */
  public BeanSchemaBuilder name(final String value) {
    values.put(factory.getProperty("name"), value);
    return this;
  }

  /**
   * Sets the properties
   *
   * @param value {@link List}
   * @return this for chained set calls
   */
  public BeanSchemaBuilder properties(final List<BeanProperty> value) {
    // The list itself is stored, not its elements one by one.
    values.put(factory.getProperty("properties"), value);
    return this;
  }

  /**
   * Sets the shortName
   *
   * @param value {@link String}
   * @return this for chained set calls
   */
  public BeanSchemaBuilder shortName(final String value) {
    values.put(factory.getProperty("shortName"), value);
    return this;
  }

  /**
   * Sets the pluralName
   *
   * @param value {@link String}
   * @return this for chained set calls
   */
  public BeanSchemaBuilder pluralName(final String value) {
    values.put(factory.getProperty("pluralName"), value);
    return this;
  }
}
