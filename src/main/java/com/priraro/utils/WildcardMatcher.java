package com.priraro.utils;

import java.util.regex.Pattern;

/**
 * Matches names against a pattern in which <code>*</code> stands for any run of characters and
 * <code>?</code> for any one character.
 */
public class WildcardMatcher {

  private final String wildcard;
  private final Pattern pattern;

  public WildcardMatcher(String wildcard) {
    this.wildcard = wildcard;
    StringBuilder regex = new StringBuilder();
    StringBuilder literal = new StringBuilder();
    for (char c : wildcard.toCharArray()) {
      if (c == '*' || c == '?') {
        if (literal.length() > 0) {
          regex.append(Pattern.quote(literal.toString()));
          literal.setLength(0);
        }
        regex.append(c == '*' ? ".*" : ".");
      } else {
        literal.append(c);
      }
    }
    if (literal.length() > 0) {
      regex.append(Pattern.quote(literal.toString()));
    }
    this.pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
  }

  public boolean matches(String name) {
    return null != name && pattern.matcher(name).matches();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof WildcardMatcher && wildcard.equals(((WildcardMatcher) o).wildcard);
  }

  @Override
  public int hashCode() {
    return wildcard.hashCode();
  }

  @Override
  public String toString() {
    return wildcard;
  }
}
