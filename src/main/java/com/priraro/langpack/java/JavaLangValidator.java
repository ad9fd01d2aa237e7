/*
 * Gives the shared validator its Java rules: a set of reserved words for name checks, flags for
 * method overloading, namespace mapping and inheritance, and the annotation class for each
 * controller parameter style. It also supplies the default value text used for fields. All
 * instances share the static keyword set, which is filled once when the class loads.
 */
package com.priraro.langpack.java;

import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.langpack.common.AbstractLangValidator;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Singleton;

/**
 * Code to detect naming problems
 */
@Singleton
public class JavaLangValidator extends AbstractLangValidator {

  /**
   * Static and filled in the initializer below, so the contents are in place before any instance
   * exists.
   */
  protected static Set<String> LANG_KEYWORDS = new HashSet<String>();
  static  {
    //Java keywords
    LANG_KEYWORDS.add("assert");
    LANG_KEYWORDS.add("enum");
    LANG_KEYWORDS.add("abstract");
    LANG_KEYWORDS.add("boolean");
    LANG_KEYWORDS.add("break");
    LANG_KEYWORDS.add("byte");
    LANG_KEYWORDS.add("case");
    LANG_KEYWORDS.add("catch");
    LANG_KEYWORDS.add("char");
    LANG_KEYWORDS.add("class");
    LANG_KEYWORDS.add("const");
    LANG_KEYWORDS.add("continue");
    LANG_KEYWORDS.add("default");
    LANG_KEYWORDS.add("do");
    LANG_KEYWORDS.add("double");
    LANG_KEYWORDS.add("else");
    LANG_KEYWORDS.add("extends");
    LANG_KEYWORDS.add("final");
    LANG_KEYWORDS.add("finally");
    LANG_KEYWORDS.add("float");
    LANG_KEYWORDS.add("for");
    LANG_KEYWORDS.add("goto");
    LANG_KEYWORDS.add("if");
    LANG_KEYWORDS.add("implements");
    LANG_KEYWORDS.add("import");
    LANG_KEYWORDS.add("instanceof");
    LANG_KEYWORDS.add("int");
    LANG_KEYWORDS.add("interface");
    LANG_KEYWORDS.add("long");
    LANG_KEYWORDS.add("native");
    LANG_KEYWORDS.add("new");
    LANG_KEYWORDS.add("package");
    LANG_KEYWORDS.add("private");
    LANG_KEYWORDS.add("protected");
    LANG_KEYWORDS.add("public");
    LANG_KEYWORDS.add("return");
    LANG_KEYWORDS.add("short");
    LANG_KEYWORDS.add("static");
    LANG_KEYWORDS.add("super");
    LANG_KEYWORDS.add("switch");
    LANG_KEYWORDS.add("synchronized");
    LANG_KEYWORDS.add("this");
    LANG_KEYWORDS.add("throw");
    LANG_KEYWORDS.add("throws");
    LANG_KEYWORDS.add("transient");
    LANG_KEYWORDS.add("try");
    LANG_KEYWORDS.add("void");
    LANG_KEYWORDS.add("volatile");
    LANG_KEYWORDS.add("while");
  }

  @Override
  public boolean isKeyword(String name) {
    // The lookup is exact and case-sensitive, so "class" is a keyword but "Class" is not.
    return LANG_KEYWORDS.contains(name);
  }

  @Override
  public boolean supportMethodOverload() {
    return true;
  }

  @Override
  public boolean supportNamespaceMapping() {
    return false;
  }

  @Override
  public boolean supportInheritance() {
    return true;
  }

  @Override
  public String translateParameterStyle(ControllerParam.STYLE style) {
    // Each style maps to the fully qualified annotation class placed on a generated parameter. A
    // style not listed keeps result null.
    String result = null;
    switch (style) {
      case FORM:
        result = "javax.ws.rs.FormParam";
        break;
      case QUERY:
        result = "javax.ws.rs.QueryParam";
        break;
      case TEMPLATE:
        result = "javax.ws.rs.PathParam";
        break;
      case HEADER:
        result = "javax.ws.rs.HeaderParam";
        break;
      case MATRIX:
        result = "javax.ws.rs.MatrixParam";
        break;
      case PLAIN:
        //Will use plain java object, with named annotation so we can tag the value the HTTP name.
        result = "javax.inject.Named";
        break;
      // Any style without a case here returns null to the caller.
      default:
        break;
    }
    return result;
  }

  @Override
  public String getDefaultValueForType(String type) {
    // The text "null" is returned whatever type name is passed.
    String result = "null";
    return result;
  }
}
