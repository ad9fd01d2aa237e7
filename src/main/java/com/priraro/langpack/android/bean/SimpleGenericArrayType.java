/*
 * Minimal GenericArrayType holding a given component type, used to rebuild generic arrays whose
 * component maps to an Android replacement.
 */
package com.priraro.langpack.android.bean;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

class SimpleGenericArrayType implements GenericArrayType {
  private Type componentType;

  public SimpleGenericArrayType(Type componentType) {
    this.componentType = componentType;
  }

  @Override
  public Type getGenericComponentType() {
    return componentType;
  }
}
