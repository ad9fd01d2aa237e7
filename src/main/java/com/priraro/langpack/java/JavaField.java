/*
 * Supplies the Java form of one generated field: it reports itself as not a common field and asks
 * the type mapper for its Java type. It works from the attribute it was built with.
 */
package com.priraro.langpack.java;

import com.priraro.attributes.api.AttributeType;
import com.priraro.langpack.common.AbstractField;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LocalTypeInfo;

/**
 * This class is to encapsulate the Java implementation for field content
 */
public class JavaField<T> extends AbstractField<T> {
  public JavaField(AttributeType<T> attribute, AbstractTypeMapper typeMapper, LangValidator langValidator) {
    super(attribute, typeMapper, langValidator);
  }

  @Override
  public boolean isCommonField() {
    return false;
  }

  @Override
  public LocalTypeInfo getLocalTypeInfo() {
    String componentName = null;
    // A component class other than Object takes priority. For a missing or Object component class,
    // the attribute's component name is passed to the mapper instead.
    if (null != attribute.getComponentClass() && !Object.class.equals(attribute.getComponentClass())) {
      componentName = attribute.getComponentClass().getName();
    } else {
      componentName = attribute.getComponentName();
    }
    LocalTypeInfo result = typeMapper.getLocalType(getActualClass(), componentName, false);
    return result;
  }
}
