package com.priraro.attributes.api;

import com.priraro.converters.api.StringConverter;

/**
 * Converts the text form of an attribute value to the value.
 */
public interface AttributeValueConverter<T> extends StringConverter<T> {
}
