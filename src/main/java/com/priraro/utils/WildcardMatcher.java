package com.priraro.utils;

import java.util.regex.Pattern;

/**
 * Matches names against a pattern in which <code>*</code> stands for any run of characters and
 * <code>?</code> for any one character, unless other wildcard characters are given.
 */
public class WildcardMatcher {

  private final String wildcard;
  private final Pattern pattern;

  public WildcardMatcher(String wildcard) {
    this(wildcard, '*', '?');
  }

  /**
   * @param anyRun the character that stands for any run of characters
   * @param anyOne the character that stands for any one character
   */
  public WildcardMatcher(String wildcard, char anyRun, char anyOne) {
    this.wildcard = wildcard;
    StringBuilder regex = new StringBuilder();
    StringBuilder literal = new StringBuilder();
    for (char c : wildcard.toCharArray()) {
      if (c == anyRun || c == anyOne) {
        if (literal.length() > 0) {
          regex.append(Pattern.quote(literal.toString()));
          literal.setLength(0);
        }
        regex.append(c == anyRun ? ".*" : ".");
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
    // The same regular expression, whichever wildcard characters made it.
    return o instanceof WildcardMatcher
        && pattern.pattern().equals(((WildcardMatcher) o).pattern.pattern());
  }

  @Override
  public int hashCode() {
    return pattern.pattern().hashCode();
  }

  @Override
  public String toString() {
    return wildcard;
  }
}
