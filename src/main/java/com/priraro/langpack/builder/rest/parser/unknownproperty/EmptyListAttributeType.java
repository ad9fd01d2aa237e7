/*
 * Attribute type for a JSON property whose example value is an empty array, so no element type can
 * be inferred. It is declared as a List of String elements. It supplies the error, default-type
 * and ignore messages for that case, naming List<String> as the fallback type.
 */
package com.priraro.langpack.builder.rest.parser.unknownproperty;

import com.priraro.attributes.api.AttributeValueConverter;
import com.priraro.attributes.common.AbstractCoreAttributeType;

import java.util.List;

public class EmptyListAttributeType extends AbstractCoreAttributeType implements UnknownAttributeType {

  public EmptyListAttributeType() {
    // List with String elements, which matches the List<String> reported by getDefaultType.
    super(List.class, String.class);
  }

  @Override
  public AttributeValueConverter<String> getValueConverter() {
    return null;
  }

  @Override
  public String getErrorMessage() {
    return "Json array property " + getName() +  " is unknown. Please check if it's empty array([]). You need to set proper value for it.";
  }

  @Override
  public String getDefualtTypeMessage() {
    return "Data type couldn't be inferred from value [] for property " + getName() + ". Default type " + getDefaultType() + " is applied.";
  }

  @Override
  public String getIgnoreMessage() {
    return "Property " + getName() + " is ignored because the value is empty array([]) in the json example.";
  }

  @Override
  public String getDefaultType() {
    return "List<String>";
  }
}
