/*
 * Supplies the Objective-C rules to the shared validator: an exact-match keyword set, the conflict
 * prefix "magnet", the property attribute for a local type, and feature flags saying overloaded
 * methods are unsupported while namespace mapping and inheritance are supported.
 * ObjectiveCField.getDecoration calls getDecoration with the field's short type name.
 */
package com.priraro.langpack.objectivec;

import com.priraro.langpack.common.AbstractLangValidator;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Singleton;

@Singleton
public class ObjectiveCLangValidator extends AbstractLangValidator {
  /**
   * Handed to the base class through getPrefix.
   */
  public static final String CONFLICT_PREFIX = "magnet";

  protected static Set<String> LANG_KEYWORDS = new HashSet<String>();
  
  static {
    LANG_KEYWORDS.add("id");
    LANG_KEYWORDS.add("description");
    LANG_KEYWORDS.add("auto");
    LANG_KEYWORDS.add("BOOL");
    LANG_KEYWORDS.add("break");
    LANG_KEYWORDS.add("Class");
    LANG_KEYWORDS.add("case");
    LANG_KEYWORDS.add("bycopy");
    LANG_KEYWORDS.add("char");
    LANG_KEYWORDS.add("byref");
    LANG_KEYWORDS.add("const");
    LANG_KEYWORDS.add("continue");
    LANG_KEYWORDS.add("IMP");
    LANG_KEYWORDS.add("default");
    LANG_KEYWORDS.add("in");
    LANG_KEYWORDS.add("do");
    LANG_KEYWORDS.add("inout");
    LANG_KEYWORDS.add("double");
    LANG_KEYWORDS.add("nil");
    LANG_KEYWORDS.add("else");
    LANG_KEYWORDS.add("NO");
    LANG_KEYWORDS.add("enum");
    LANG_KEYWORDS.add("NULL");
    LANG_KEYWORDS.add("extern");
    LANG_KEYWORDS.add("oneway");
    LANG_KEYWORDS.add("float");
    LANG_KEYWORDS.add("out");
    LANG_KEYWORDS.add("for");
    LANG_KEYWORDS.add("Protocol");
    LANG_KEYWORDS.add("goto");
    LANG_KEYWORDS.add("SEL");
    LANG_KEYWORDS.add("if");
    LANG_KEYWORDS.add("self");
    LANG_KEYWORDS.add("inline");
    LANG_KEYWORDS.add("super");
    LANG_KEYWORDS.add("int");
    LANG_KEYWORDS.add("YES");
    LANG_KEYWORDS.add("long");
    LANG_KEYWORDS.add("@interface");
    LANG_KEYWORDS.add("register");
    LANG_KEYWORDS.add("@end");
    LANG_KEYWORDS.add("restrict");
    LANG_KEYWORDS.add("@implementation");
    LANG_KEYWORDS.add("return");
    LANG_KEYWORDS.add("@protocol");
    LANG_KEYWORDS.add("short");
    LANG_KEYWORDS.add("@class");
    LANG_KEYWORDS.add("signed");
    LANG_KEYWORDS.add("@public");
    LANG_KEYWORDS.add("sizeof");
    LANG_KEYWORDS.add("@protected");
    LANG_KEYWORDS.add("static");
    LANG_KEYWORDS.add("@private");
    LANG_KEYWORDS.add("struct");
    LANG_KEYWORDS.add("@property");
    LANG_KEYWORDS.add("switch");
    LANG_KEYWORDS.add("@try");
    LANG_KEYWORDS.add("typedef");
    LANG_KEYWORDS.add("@throw");
    LANG_KEYWORDS.add("union");
    LANG_KEYWORDS.add("@catch()");
    LANG_KEYWORDS.add("unsigned");
    LANG_KEYWORDS.add("@finally");
    LANG_KEYWORDS.add("void");
    LANG_KEYWORDS.add("@synthesize");
    LANG_KEYWORDS.add("volatile");
    LANG_KEYWORDS.add("@dynamic");
    LANG_KEYWORDS.add("while");
    LANG_KEYWORDS.add("@selector");
    LANG_KEYWORDS.add("_Bool");
    LANG_KEYWORDS.add("atomic");
    LANG_KEYWORDS.add("_Complex");
    LANG_KEYWORDS.add("nonatomic");
    LANG_KEYWORDS.add("_Imaginary");
    LANG_KEYWORDS.add("retain");
  }

  @Override
  public boolean isKeyword(String name) {
    // Lookup is exact and case-sensitive: "BOOL" matches, "bool" does not.
    return LANG_KEYWORDS.contains(name);
  }

  @Override
  protected String getPrefix() {
    return CONFLICT_PREFIX;
  }

    @Override
    public String getDecoration(String localType) {
        // The order of tests matters: "NSString *" and "NSArray *" must be checked before the
        // general pointer rule, or they would get strong instead of copy. Examples: "NSDate *"
        // gives strong, "int" gives assign, and "id" without the trailing space falls through to
        // assign. A null localType passes the two equals tests and then throws
        // NullPointerException at endsWith.
        String result = null;
        if ("NSString *".equals(localType) || "NSArray *".equals(localType)) {
            result = "copy";
        } else if (localType.endsWith("Data *")) {
            result = "strong";
        } else if (localType.endsWith("*")) {
            result = "strong";
        } else if ("id ".equals(localType)) {
            result = "strong";
        } else {
            result = "assign";
        }
        
        return result;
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
        return true; 
    }


}
