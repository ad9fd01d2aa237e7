/*
 * Generates the Java field declaration text for Android output, where the comment-and-annotation
 * prefix is a Javadoc taken from the attribute description plus, when the serialized name differs
 * from the field name, a Gson SerializedName annotation.
 */
package com.priraro.langpack.android;

import com.priraro.attributes.api.AttributeType;
import com.priraro.common.PicoUtils;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.java.JavaField;

public class AndroidField<T> extends JavaField<T> {

  public AndroidField(AttributeType<T> attribute, AbstractTypeMapper typeMapper,
      LangValidator langValidator) {
    super(attribute, typeMapper, langValidator);
  }

  @Override
  public String getCommentsAndAnnotations() {
    StringBuilder sb = new StringBuilder();
    if (PicoUtils.isStringNotEmpty(getDescription())) {
      sb.append("/** ").append(getDescription().replace("*/", "* /")).append(" */");
    }
    if (!this.getName().equals(getSerializedName())) {
      sb.append("\n").
          append("@com.google.gson.annotations.SerializedName(\"").append(getSerializedName()).append("\")");
    }
    return sb.toString();
  }
}
