/*
 * Implements an attribute type that is also its own builder: the fluent setters mutate fields in
 * place and return this, so build() hands back the same object. The category of a class comes from
 * getType, first by an exact lookup in a static map, then by assignability checks, and the
 * constructors that take a class compute it once. The component category and converter prefer
 * componentType, when a subclass has set it, over the bare component class. Equality covers the
 * configured fields, while hashing and ordering rest mainly on the name.
 */
package com.priraro.attributes.common;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeConstraints;
import com.priraro.attributes.api.AttributeConstraintsBuilder;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.attributes.api.AttributeValidator;
import com.priraro.attributes.api.AttributeValueConverter;
import com.priraro.attributes.api.Data;
import com.priraro.common.api.Reference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An attribute type that is its own builder: the setters change it and build() returns it. The
 * category of the actual class comes from {@link #getType(Class)}, which subclasses extend.
 */
public abstract class AbstractCoreAttributeType<T> implements AttributeTypeBuilder<T> {

  /**
   * Maps each class to its category. It is filled once during class initialization and only read
   * afterwards; getType consults it before any assignability check.
   */
  private static final Map<Class<?>, AttributeType.Type> CLASS_TYPES = new HashMap<Class<?>, AttributeType.Type>();

  static {
    // The inverse of the factory's category classes, plus the primitive classes.
    for (Map.Entry<AttributeType.Type, Class<?>> entry
        : CoreAttributeTypeBuilderFactory.TYPE_CLASSES.entrySet()) {
      // A class listed under two categories keeps the one iterated last, since put overwrites.
      CLASS_TYPES.put(entry.getValue(), entry.getKey());
    }
    // Primitives map to the same categories as their wrappers, so an int attribute reports
    // INTEGER. Being put after the loop, these win over any factory entry for the same class.
    CLASS_TYPES.put(boolean.class, AttributeType.Type.BOOLEAN);
    CLASS_TYPES.put(byte.class, AttributeType.Type.BYTE);
    CLASS_TYPES.put(char.class, AttributeType.Type.CHAR);
    CLASS_TYPES.put(short.class, AttributeType.Type.SHORT);
    CLASS_TYPES.put(int.class, AttributeType.Type.INTEGER);
    CLASS_TYPES.put(long.class, AttributeType.Type.LONG);
    CLASS_TYPES.put(float.class, AttributeType.Type.FLOAT);
    CLASS_TYPES.put(double.class, AttributeType.Type.DOUBLE);
  }

  private String name;
  private String description;
  private Class<?> actualClass;
  private AttributeType.Type actualType;
  private Class<?> componentClass;
  /**
   * The type of the elements of a list or of the referenced value; set by the list and reference
   * builders.
   */
  protected AttributeType<?> componentType;
  private String componentName;
  private String serializedName;
  /**
   * Ranking starts at 5 and visibility at true; every other flag starts false.
   */
  private int ranking = 5;
  private boolean required;
  private boolean visible = true;
  private boolean searchable;
  private boolean indexed;
  private boolean multiValued;
  private boolean securitySensitive;
  private boolean readOnly;
  private String defaultValueAsString;
  private AttributeConstraints constraints;
  /**
   * Validators run in insertion order; with none added, isValid accepts every value, null
   * included.
   */
  private final List<AttributeValidator> validators = new ArrayList<AttributeValidator>();

  /**
   * Leaves class, component class and category null, so getClassName and getActualType both return
   * null.
   */
  protected AbstractCoreAttributeType() {
  }

  protected AbstractCoreAttributeType(Class<?> actualClass) {
    this(actualClass, null);
  }

  protected AbstractCoreAttributeType(Class<?> actualClass, Class<?> componentClass) {
    this.actualClass = actualClass;
    this.componentClass = componentClass;
    // getType is overridable and runs here inside the constructor, so a subclass override runs
    // before that subclass's own fields are initialised and must not read them. A class with no
    // category makes construction throw UnknownAttributeTypeException.
    this.actualType = getType(actualClass);
  }

  /**
   * @param clazz a Java class
   * @return the category of the class
   * @throws UnknownAttributeTypeException if the class has none
   */
  protected AttributeType.Type getType(Class<?> clazz) {
    // A class found in the map is returned as is; only classes missing from it fall through to the
    // subtype checks below. Those checks run in a fixed order, so a class matching several takes
    // the first: an enum that implements Data gets ENUM.
    AttributeType.Type type = CLASS_TYPES.get(clazz);
    if (type != null) {
      return type;
    }
    if (Enum.class.isAssignableFrom(clazz)) {
      return AttributeType.Type.ENUM;
    }
    if (Date.class.isAssignableFrom(clazz)) {
      return AttributeType.Type.DATE;
    }
    if (MagnetUri.class.isAssignableFrom(clazz)) {
      return AttributeType.Type.MAGNET_URI;
    }
    if (Data.class.isAssignableFrom(clazz)) {
      return AttributeType.Type.DATA;
    }
    // An array other than byte[] (BYTES, above) is a list of its component type.
    if (Collection.class.isAssignableFrom(clazz) || clazz.isArray()) {
      return AttributeType.Type.LIST;
    }
    if (Map.class.isAssignableFrom(clazz)) {
      return AttributeType.Type.MAP;
    }
    if (Reference.class.isAssignableFrom(clazz)) {
      return AttributeType.Type.REFERENCE;
    }
    throw new UnknownAttributeTypeException("No attribute type for " + clazz.getName());
  }

  /**
   * @return the value unchanged; types whose values are mutable objects copy them
   */
  @Override
  @SuppressWarnings("unchecked")
  public T copy(Object toCopy) {
    // Returns the very reference passed in. The cast is unchecked and erased, so a value of the
    // wrong class is not caught here but only where the caller uses it as T.
    return (T) toCopy;
  }

  /**
   * @return false if a validator rejects the value
   */
  public boolean isValid(Object value) {
    // Stops at the first validator that rejects the value; later ones are not called.
    for (AttributeValidator validator : validators) {
      if (!validator.isValid(value)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public AttributeType.Type getActualType() {
    return actualType;
  }

  @Override
  public Class<?> getActualClass() {
    return actualClass;
  }

  @Override
  public String getClassName() {
    return actualClass != null ? actualClass.getName() : null;
  }

  @Override
  public Class<?> getComponentClass() {
    return componentClass;
  }

  @Override
  public AttributeType.Type getComponentType() {
    // A componentType set by a subclass wins. Otherwise the category is derived from
    // componentClass on every call, which throws UnknownAttributeTypeException for a component
    // class that has no category.
    if (componentType != null) {
      return componentType.getActualType();
    }
    return componentClass != null ? getType(componentClass) : null;
  }

  @Override
  public String getComponentName() {
    return componentName;
  }

  @Override
  public String getSerializedName() {
    return serializedName;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public int getRanking() {
    return ranking;
  }

  @Override
  public boolean isRequired() {
    return required;
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  @Override
  public boolean isSearchable() {
    return searchable;
  }

  @Override
  public boolean isIndexed() {
    return indexed;
  }

  @Override
  public boolean isMultiValued() {
    return multiValued;
  }

  @Override
  public boolean isSecuritySensitive() {
    return securitySensitive;
  }

  /**
   * Not part of AttributeType; only readOnly() sets the flag, and nothing clears it.
   */
  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public T getDefaultValue() {
    AttributeValueConverter<T> converter = getValueConverter();
    // Without default text, or without a converter from the subclass, there is no default.
    // Otherwise the text is passed to valueOf on every call, and any exception it throws reaches
    // the caller.
    if (defaultValueAsString == null || converter == null) {
      return null;
    }
    return converter.valueOf(defaultValueAsString);
  }

  @Override
  public String getDefaultValueAsString() {
    return defaultValueAsString;
  }

  @Override
  public AttributeConstraints getConstraints() {
    return constraints;
  }

  @Override
  public AttributeValueConverter<?> getComponentValueConverter() {
    // Only componentType supplies a converter; a type with just a componentClass returns null
    // here.
    return componentType != null ? componentType.getValueConverter() : null;
  }

  @Override
  public AttributeTypeBuilder<T> name(String name) {
    this.name = name;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> description(String description) {
    this.description = description;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> required(boolean required) {
    this.required = required;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> visible(boolean visible) {
    this.visible = visible;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> searchable(boolean searchable) {
    this.searchable = searchable;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> readOnly() {
    this.readOnly = true;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> ranking(int ranking) {
    this.ranking = ranking;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> indexed(boolean indexed) {
    this.indexed = indexed;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> secure(boolean secure) {
    this.securitySensitive = secure;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> multiValued(boolean multiValued) {
    this.multiValued = multiValued;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> componentName(String componentName) {
    this.componentName = componentName;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> serializedName(String serializedName) {
    this.serializedName = serializedName;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> defaultValueAsString(String defaultValue) {
    this.defaultValueAsString = defaultValue;
    return this;
  }

  @Override
  public AttributeTypeBuilder<T> addValidator(AttributeValidator validator) {
    validators.add(validator);
    return this;
  }

  @Override
  public AttributeConstraintsBuilder addConstraints() {
    // Each call returns a fresh builder, and the type's constraints change only when that
    // builder's build() runs, replacing any earlier ones. The built constraints read the builder's
    // maxSize field, so calling maxSize on the same builder after build() still changes what
    // getMaxSize reports.
    return new AttributeConstraintsBuilder() {
      private Integer maxSize;

      @Override
      public AttributeConstraintsBuilder maxSize(Integer maxSize) {
        this.maxSize = maxSize;
        return this;
      }

      @Override
      public AttributeConstraints build() {
        constraints = new AttributeConstraints() {
          @Override
          public Integer getMaxSize() {
            return maxSize;
          }
        };
        return constraints;
      }
    };
  }

  @Override
  public AttributeType<T> build() {
    // Returns this, not a copy, so setters called after build() change the type already handed
    // out.
    return this;
  }

  /**
   * Types sort by name, unnamed types first.
   */
  @Override
  public int compareTo(AttributeType<?> other) {
    // Example: names null, "b" and "a" sort as null, "a", "b"; two unnamed types compare as 0.
    String otherName = other.getName();
    if (name == null || otherName == null) {
      return name == null ? (otherName == null ? 0 : -1) : 1;
    }
    return name.compareTo(otherName);
  }

  @Override
  public boolean equals(Object obj) {
    // Requires an exact class match, so a subclass instance never equals a parent instance.
    // Validators, constraints, componentType and actualType are not compared; actualType follows
    // from actualClass within one class anyway.
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    AbstractCoreAttributeType<?> other = (AbstractCoreAttributeType<?>) obj;
    return Objects.equals(name, other.name) && actualClass == other.actualClass
        && componentClass == other.componentClass && Objects.equals(componentName, other.componentName)
        && Objects.equals(serializedName, other.serializedName) && Objects.equals(description, other.description)
        && ranking == other.ranking && required == other.required && visible == other.visible
        && searchable == other.searchable && indexed == other.indexed && multiValued == other.multiValued
        && securitySensitive == other.securitySensitive && readOnly == other.readOnly
        && Objects.equals(defaultValueAsString, other.defaultValueAsString);
  }

  @Override
  public int hashCode() {
    // Hashes only name and actualClass, both compared by equals, so equal types share a hash.
    return Objects.hash(name, actualClass);
  }

  @Override
  public String toString() {
    // Example: a type named "tags" with class List and component String prints tags(List<String>);
    // with no class it prints tags(null).
    return name + "(" + (actualClass != null ? actualClass.getSimpleName() : null)
        + (componentClass != null ? "<" + componentClass.getSimpleName() + ">" : "") + ")";
  }
}
