package com.priraro.langpack.objectivec;

import com.priraro.attributes.api.AttributeType;
import com.priraro.inject.NamedAlias;
import com.priraro.langpack.common.AbstractField;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LangValidator;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Singleton;

/**
 * Every Objective-C field is reported as non-common, whatever its name; the names in COMMON_FIELDS
 * do not change that result.
 */
@Singleton
@NamedAlias("objctivec")
public class ObjectiveCField<T> extends AbstractField<T> {
  private static Set<String> COMMON_FIELDS = new HashSet<String>();

  static {
    COMMON_FIELDS.add("magnetId");
    COMMON_FIELDS.add("magnetUri");
    COMMON_FIELDS.add("magnetVersion");
    COMMON_FIELDS.add("magnetActive");
  }

  public ObjectiveCField(AttributeType<T> attribute, AbstractTypeMapper typeMapper, LangValidator langValidator) {
    super(attribute, typeMapper, langValidator);
  }

  @Override
  public boolean isCommonField() {
    return false;
  }

    @Override
    public String getFullTypeName() {
        // No namespace qualifier is added, so the full and short names are the same local type
        // string, such as "NSString *".
        return getShortTypeName();
    }

    /**
     * The element type of a list field: its simple type name, or, for an element known only by
     * name (e.g. from a REST example), which has no class, that name with its namespace; "id" when
     * it has neither.
     */
    public String getElementTypeName() {
        String element = getSimpleTypeName();
        if (null == element || "id".equals(element)) {
            element = "id";
            if (null != attribute.getComponentName() && !getComponentName().isEmpty()) {
                element = getComponentName();
            }
        }
        return element;
    }

    public boolean isKeyword(String name) {
    return langValidator.isKeyword(name);
  }

  public void fixName(String name) {
  }
  
  /**
   * Provide the decoration addition for the field. This is added to the declaration 
   * of the property. If the field name starts with alloc, new, copy or mutableCopy,
   * the getter is set to a replacement name.
   */
  @Override
  public String getDecoration() {
      String decoration = langValidator.getDecoration(getShortTypeName());
      if (getName().startsWith("alloc") 
          || getName().startsWith("new") 
          || getName().startsWith("copy") 
          || getName().startsWith("mutableCopy")) {
          decoration += ", getter = the" + LangPackUtils.upperFirstLetter(getName());
      }
      
      return decoration;
  }
}
