package com.priraro.attributes.api;

/**
 * Builds an attribute type. The builder is the type itself: every setter changes it, and
 * {@link #build()} returns the same object.
 */
public interface AttributeTypeBuilder<T> extends AttributeType<T> {

  AttributeTypeBuilder<T> name(String name);

  AttributeTypeBuilder<T> description(String description);

  AttributeTypeBuilder<T> required(boolean required);

  AttributeTypeBuilder<T> visible(boolean visible);

  AttributeTypeBuilder<T> searchable(boolean searchable);

  AttributeTypeBuilder<T> readOnly();

  AttributeTypeBuilder<T> ranking(int ranking);

  AttributeTypeBuilder<T> indexed(boolean indexed);

  /**
   * Marks the attribute security sensitive.
   */
  AttributeTypeBuilder<T> secure(boolean secure);

  AttributeTypeBuilder<T> multiValued(boolean multiValued);

  AttributeTypeBuilder<T> componentName(String componentName);

  AttributeTypeBuilder<T> serializedName(String serializedName);

  AttributeTypeBuilder<T> defaultValueAsString(String defaultValue);

  AttributeTypeBuilder<T> addValidator(AttributeValidator validator);

  /**
   * @return a builder whose build() sets the constraints of this type
   */
  AttributeConstraintsBuilder addConstraints();

  AttributeType<T> build();
}
