/*
 * Read-only pairing of a string key with an arbitrary object value.
 */
package com.priraro.model.api.attributes;

public interface AttributeKeyValue {

    public String getKey();

    public Object getValue();
}
