package com.priraro.langpack.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Word forms for generated names: turns free text (JSON keys, URL segments) into Java identifiers
 * and plural English nouns into singular ones.
 */
public class Inflector {

  private static final Inflector INSTANCE = new Inflector();

  private static final Set<String> UNCOUNTABLES = new HashSet<String>(Arrays.asList(
      "data", "equipment", "information", "money", "news", "series", "species", "status", "sheep",
      "fish", "metadata"));

  private static final Map<String, String> IRREGULARS = new HashMap<String, String>();
  static {
    IRREGULARS.put("people", "person");
    IRREGULARS.put("men", "man");
    IRREGULARS.put("women", "woman");
    IRREGULARS.put("children", "child");
    IRREGULARS.put("feet", "foot");
    IRREGULARS.put("teeth", "tooth");
    IRREGULARS.put("mice", "mouse");
  }

  /**
   * Singular rules, tried in order; the first match wins.
   */
  private final List<Pattern> patterns = new ArrayList<Pattern>();
  private final List<String> replacements = new ArrayList<String>();

  public Inflector() {
    rule("(?i)(quiz)zes$", "$1");
    rule("(?i)(matri|vert|ind)ices$", "$1ix");
    rule("(?i)(alias|status|bus)es$", "$1");
    rule("(?i)(x|ch|ss|sh|zz)es$", "$1");
    rule("(?i)(o)es$", "$1");
    rule("(?i)([^aeiouy]|qu)ies$", "$1y");
    rule("(?i)(m)ovies$", "$1ovie");
    rule("(?i)([lr])ves$", "$1f");
    rule("(?i)(analy|ba|diagno|parenthe|progno|synop|the)ses$", "$1sis");
    rule("(?i)([ti])a$", "$1um");
    rule("(?i)(ss|us|is)$", "$1");
    rule("(?i)s$", "");
  }

  public static Inflector getInstance() {
    return INSTANCE;
  }

  private void rule(String regex, String replacement) {
    patterns.add(Pattern.compile(regex));
    replacements.add(replacement);
  }

  /**
   * For example "orders" gives "order", "categories" gives "category" and "people" gives "person".
   * A word with no plural ending is returned unchanged; the case of the first letter is kept.
   */
  public String singularize(String word) {
    if (null == word || word.isEmpty()) {
      return word;
    }
    String lower = word.toLowerCase();
    if (UNCOUNTABLES.contains(lower)) {
      return word;
    }
    String irregular = IRREGULARS.get(lower);
    if (null != irregular) {
      return Character.isUpperCase(word.charAt(0))
          ? Character.toUpperCase(irregular.charAt(0)) + irregular.substring(1) : irregular;
    }
    for (int i = 0; i < patterns.size(); i++) {
      Matcher m = patterns.get(i).matcher(word);
      if (m.find()) {
        return m.replaceFirst(replacements.get(i));
      }
    }
    return word;
  }

  /**
   * Turns any text into a Java identifier: characters that are not letters or digits are dropped
   * and the letter after them is upper-cased, so "first-name" gives "firstName" and "user id"
   * gives "userId". A name that starts with a digit gets defaultName in front ("2d" with "param"
   * gives "param2d"), and a name with no letter or digit gives defaultName itself. A valid
   * identifier such as "FirstName" is returned unchanged.
   */
  public String toJavaName(String name, String defaultName) {
    if (null == name) {
      return defaultName;
    }
    String javaName = LangPackUtils.toCamelName(name, true);
    if (javaName.isEmpty()) {
      return defaultName;
    }
    if (!Character.isJavaIdentifierStart(javaName.charAt(0))) {
      return defaultName + javaName;
    }
    return javaName;
  }
}
