/*
 * Holds the JavaScript rules the language pack checks against: a fixed set of reserved words, no
 * method overloading, no inheritance, and namespace mapping supported. The keyword set is static
 * and filled once when the class loads.
 */
package com.priraro.langpack.js;

import com.priraro.langpack.common.AbstractLangValidator;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Singleton;

@Singleton
public class JsLangValidator extends AbstractLangValidator {
  /**
   * Shared by every instance, and lookups are exact and case-sensitive.
   */
  protected static Set<String> LANG_KEYWORDS = new HashSet<>();
  static {
    LANG_KEYWORDS.add("break");
    LANG_KEYWORDS.add("case");
    LANG_KEYWORDS.add("catch");
    LANG_KEYWORDS.add("continue");
    LANG_KEYWORDS.add("debugger");
    LANG_KEYWORDS.add("default");
    LANG_KEYWORDS.add("delete");
    LANG_KEYWORDS.add("do");
    LANG_KEYWORDS.add("else");
    LANG_KEYWORDS.add("finally");
    LANG_KEYWORDS.add("for");
    LANG_KEYWORDS.add("function");
    LANG_KEYWORDS.add("if");
    LANG_KEYWORDS.add("in");
    LANG_KEYWORDS.add("instanceof");
    LANG_KEYWORDS.add("new");
    LANG_KEYWORDS.add("return");
    LANG_KEYWORDS.add("switch");
    LANG_KEYWORDS.add("this");
    LANG_KEYWORDS.add("throw");
    LANG_KEYWORDS.add("try");
    LANG_KEYWORDS.add("typeof");
    LANG_KEYWORDS.add("var");
    LANG_KEYWORDS.add("void");
    LANG_KEYWORDS.add("while");
    LANG_KEYWORDS.add("with");
  }

  @Override
  public boolean isKeyword(String str) {
    // "If" and "class" both return false, because only the lowercase words added above match.
    return LANG_KEYWORDS.contains(str);
  }

  @Override
  protected String getPrefix() {
    return "magnet"; // do we need one here?
  }

  @Override
  public boolean supportMethodOverload() {
    return false;
  }

  @Override
  public boolean supportNamespaceMapping() {
    return true;
  }

  @Override
  public boolean supportInheritance() {
    return false;
  }
}
