/*
 * Attribute type for a JSON property whose example value is an empty object, with no fields to
 * infer a type from. It falls back to a plain String attribute converted by one shared
 * BasicStringConverter. Its messages either ask for a real value, report that String was applied,
 * or report that the property was ignored.
 */
package com.priraro.langpack.builder.rest.parser.unknownproperty;

import com.priraro.attributes.api.AttributeValueConverter;
import com.priraro.attributes.common.AbstractCoreAttributeType;
import com.priraro.converters.impl.BasicStringConverter;

public class EmptyObjectAttributeType extends AbstractCoreAttributeType implements UnknownAttributeType {

  public EmptyObjectAttributeType() {
    super(String.class);
  }

  @Override
  public AttributeValueConverter<String> getValueConverter() {
    // Every instance returns the same converter object, held in the nested class below.
    return STRING_CONVERTER.INSTANCE;
  }

  @Override
  public String getErrorMessage() {
    return "Json property " + getName() + " is unknown. Please check if it's empty object({}). You need to set proper value for it.";
  }

  @Override
  public String getDefualtTypeMessage() {
    return "Data type couldn't be inferred from value {} for property " + getName() + ". Default type " + getDefaultType() + " is applied.";
  }

  @Override
  public String getIgnoreMessage() {
    return "Property " + getName() + " is ignored because the value is empty object({}) in the json example.";
  }

  @Override
  public String getDefaultType() {
    return "String";
  }

  /**
   * Holder that lazily creates the shared string converter.
   */
  static class STRING_CONVERTER {
    private static final BasicStringConverter INSTANCE = new BasicStringConverter();
  }

}
