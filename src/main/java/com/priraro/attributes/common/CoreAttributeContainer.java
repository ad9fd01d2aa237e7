package com.priraro.attributes.common;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeContainerWriteable;
import com.priraro.attributes.api.AttributeExpression;
import com.priraro.attributes.api.AttributeMatch;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.ComparisonOperator;
import com.priraro.common.api.Modifiable;
import com.priraro.common.api.ReadOnlyTarget;
import com.priraro.common.api.Validatable;
import com.priraro.utils.WildcardMatcher;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Attribute values in insertion order, with their schema. The container can be made read-only;
 * values that a validator of their type rejects, and required values that are missing, make
 * {@link #assertIsValid()} fail.
 */
public class CoreAttributeContainer implements AttributeContainerWriteable, ReadOnlyTarget, Validatable, Modifiable {

  protected Map<String, Object> attributes = new LinkedHashMap<String, Object>();
  protected AttributeSchema schema;
  private boolean sparse;
  private boolean readOnly;
  private final Set<String> invalidAttributes = new HashSet<String>();

  public CoreAttributeContainer() {
  }

  public CoreAttributeContainer(AttributeSchema schema) {
    this.schema = schema;
  }

  /**
   * Sets each of the values as an attribute.
   */
  public CoreAttributeContainer(AttributeSchema schema, Map<String, Object> values) {
    this.schema = schema;
    applyAttributes(values);
  }

  @Override
  public AttributeSchema getAttributeSchema() {
    return schema;
  }

  @Override
  public void setSchema(AttributeSchema schema) {
    this.schema = schema;
    for (Map.Entry<String, Object> entry : attributes.entrySet()) {
      storeValidation(entry.getKey(), entry.getValue());
    }
  }

  public void setAttributeSchema(AttributeSchema schema) {
    setSchema(schema);
  }

  @Override
  public Map<String, Object> getAttributes() {
    return Collections.unmodifiableMap(attributes);
  }

  @SuppressWarnings("unchecked")
  public <V> V get(String key) {
    return (V) attributes.get(key);
  }

  /**
   * @return the value, or the default when there is none
   */
  public <V> V get(String key, V defaultValue) {
    V value = get(key);
    return value != null ? value : defaultValue;
  }

  @Override
  public Object getValue(String key) {
    return get(key);
  }

  @Override
  public void setAttribute(String key, Object value) {
    assertNotReadOnly();
    storeValidation(key, value);
    attributes.put(key, value);
  }

  @Override
  public void applyAttributes(Map<String, Object> values) {
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      setAttribute(entry.getKey(), entry.getValue());
    }
  }

  /**
   * @return the value copied by the attribute's type, or the value itself when the schema does not
   *         know the attribute
   */
  protected Object copy(String key, Object value) {
    AttributeType<?> type = schema != null ? schema.getTypeForAttributeName(key) : null;
    return type != null ? type.copy(value) : value;
  }

  /**
   * Records whether the validators of the attribute's type accept the value.
   */
  protected void storeValidation(String key, Object value) {
    AttributeType<?> type = schema != null ? schema.getTypeForAttributeName(key) : null;
    if (type instanceof AbstractCoreAttributeType && !((AbstractCoreAttributeType<?>) type).isValid(value)) {
      invalidAttributes.add(key);
    } else {
      invalidAttributes.remove(key);
    }
  }

  /**
   * @throws IllegalStateException naming the attributes with rejected or missing required values
   */
  @Override
  public void assertIsValid() {
    Set<String> invalid = new TreeSet<String>(invalidAttributes);
    if (schema != null) {
      for (Map.Entry<String, AttributeType<?>> entry : schema.getSchemaMap().entrySet()) {
        if (entry.getValue().isRequired() && get(entry.getKey()) == null) {
          invalid.add(entry.getKey());
        }
      }
    }
    if (!invalid.isEmpty()) {
      throw new IllegalStateException("Invalid attributes: " + invalid);
    }
  }

  @Override
  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public void setReadOnly() {
    readOnly = true;
  }

  /**
   * @throws IllegalStateException if the container is read-only
   */
  public void assertNotReadOnly() {
    if (readOnly) {
      throw new IllegalStateException("The attributes are read-only");
    }
  }

  @Override
  public boolean isSparse() {
    return sparse;
  }

  @Override
  public void setSparse(boolean sparse) {
    this.sparse = sparse;
  }

  /**
   * @return true if every expression of the match holds for the values
   */
  @Override
  public boolean match(AttributeMatch match) {
    for (AttributeExpression expression : match.getExpressions()) {
      if (!matches(getValue(expression.getKey()), expression.getOperator(), expression.getValue())) {
        return false;
      }
    }
    return true;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static boolean matches(Object value, ComparisonOperator op, Object expected) {
    switch (op) {
      case EQUAL:
        return Objects.equals(value, expected);
      case NOT_EQUAL:
        return !Objects.equals(value, expected);
      case IN:
        return ((Collection<?>) expected).contains(value);
      case NOT_IN:
        return !((Collection<?>) expected).contains(value);
      case LIKE:
        if (value == null) {
          return false;
        }
        // A pattern read back from JSON is text, so either side being a URI takes the URI match.
        if (expected instanceof MagnetUri || value instanceof MagnetUri) {
          MagnetUri pattern = expected instanceof MagnetUri ? (MagnetUri) expected
              : MagnetUri.create(expected.toString());
          return pattern.matches(value instanceof MagnetUri ? (MagnetUri) value
              : MagnetUri.create(value.toString()));
        }
        // '%' matches any text, '_' any one character, everything else itself.
        return new WildcardMatcher(expected.toString(), '%', '_').matches(value.toString());
      default:
        if (!(value instanceof Comparable) || expected == null) {
          return false;
        }
        int compared = ((Comparable) value).compareTo(expected);
        switch (op) {
          case LESS_THAN:
            return compared < 0;
          case LESS_THAN_OR_EQUAL:
            return compared <= 0;
          case GREATER_THAN:
            return compared > 0;
          default:
            return compared >= 0;
        }
    }
  }
}
