/*
 * Makes object factories from dynamic type descriptors over one underlying class.
 */
package com.priraro.model.beans;

import com.priraro.model.reflection.Type;

public interface DynamicObjectFactory<T> {


    Class<T> getUnderlyingType();
    ObjectFactory<T> create(Type<T> dynamicType);
}
