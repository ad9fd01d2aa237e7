package com.priraro.langpack.common;

import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.inject.Contract;

/**
 * Per-language rules for naming and features. Answers such as keywords, overloading and parameter
 * styles differ by target language, so generators ask here instead of assuming them.
 */
@Contract
public interface LangValidator {
  /**
   * check particular reserved key words, need to fix
   * @param name
   * @return true when it was key words in particular language
   */
  public boolean isKeyword(String name);

  /**
   * Fix particular key word for particular language
   * @param name named need to be fixed
   * @return the fixed name
   */
  String fixName(String name);

  /**
   * append index suffix to given name, like param1 etc
   * @param name
   * @param index
   * @return the fixed name
   */
  String fixName(String name, Integer index);

  /**
   * Different langauge has different prefix for parameters or properties, implement
   * this method in the corresponding langpack project.
   * @return the appropriate prefix
   */
  String getDecoration(String paramName);

  /**
   * Does this language support method overload?
   * @return true when supported, false otherwise.
   */
  boolean supportMethodOverload();

  boolean supportNamespaceMapping();

  boolean supportInheritance();

  /**
   * Different language doesn't support all of the parameter styles, depends on
   * what kind of language parameter styles individual langpack supports, return the
   * corresponding parameter style in this language
   * @param magnetStyle target style
   * @return the corresponding parameter style.
   */
  String translateParameterStyle(ControllerParam.STYLE magnetStyle);

  /**
   * Return a meaningful default value for a particular type:
   * @param tyepInfo Java type info
   * @return value initialized
   */
  String getDefaultValueForType(String tyepInfo);
}
