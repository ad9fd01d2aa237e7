/*
 * Wraps one attribute as a field description for the JavaScript language pack. Its full type name
 * is just its short type name, keyword checks go to the validator passed in at construction, it is
 * never a common field, and it has no decoration and never renames itself.
 */
package com.priraro.langpack.js;

import com.priraro.attributes.api.AttributeType;
import com.priraro.inject.NamedAlias;
import com.priraro.langpack.common.AbstractField;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangValidator;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Singleton;

@Singleton
@NamedAlias(JsGenerator.JS_ALIAS)
public class JsField<T> extends AbstractField<T> {
  private static Set<String> COMMON_FIELDS = new HashSet<String>();

  /**
   * All state, including the validator used by isKeyword, is handed to AbstractField.
   */
  public JsField(AttributeType<T> pAttribute, AbstractTypeMapper tm, LangValidator langValidator) {
    super(pAttribute, tm, langValidator);
  }

  public boolean isCommonField() {
    return false;
  }

  public String getFullTypeName() {
    // JavaScript output has no separate qualified form, so both names are the same.
    return getShortTypeName();
  }

  public boolean isKeyword(String str) {
    return langValidator.isKeyword(str);
  }

  public void fixName(String prefix) {
    // nothing to fix
  }

  public String getDecoration() {
    // Returns null, not an empty string.
    return null;
  }
}
