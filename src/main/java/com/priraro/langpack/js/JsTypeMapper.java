/*
 * Maps Java and platform types to the type name strings used in generated JavaScript. Scalars map
 * to fixed names, with UUIDs, chars, URIs and platform URIs all becoming "string". Entities become
 * a namespace prefix plus the simple class name. Lists, non-byte arrays and iterable resources
 * become the component's simple name plus "[]". getReferenceType logs an error and returns null
 * when it cannot resolve a type, while getCollectionType throws instead.
 */
package com.priraro.langpack.js;

import com.priraro.attributes.api.AttributeType;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.langpack.common.AbstractField;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LocalTypeInfo;
import com.priraro.langpack.common.LogMessagesSingleton;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Singleton;

@Singleton
public class JsTypeMapper extends AbstractTypeMapper {
  /**
   * Starts as an empty set.
   */
  protected static Set<Class<?>> BUILT_IN_ENTITIES = new HashSet<Class<?>>(Arrays.<Class<?>>asList());

  @Override
  protected void init() {
    super.init();
    // nothing here yet.
  }

  @Override
  public LocalTypeInfo getUuidType() {
    return new LocalTypeInfo("string"); // use string for uuid
  }

  @Override
  public LocalTypeInfo getStringType() {
    return new LocalTypeInfo("string");
  }

  @Override
  public LocalTypeInfo getIntType() {
    return new LocalTypeInfo("integer");
  }

  @Override
  public LocalTypeInfo getBigIntType() {
    return new LocalTypeInfo("biginteger");
  }

  @Override
  public LocalTypeInfo getLongType() {
    return new LocalTypeInfo("long");
  }

  @Override
  public LocalTypeInfo getShortType() {
    return new LocalTypeInfo("short");
  }

  @Override
  public LocalTypeInfo getFloatType() {
    return new LocalTypeInfo("float");
  }

  @Override
  public LocalTypeInfo getDoubleType() {
    return new LocalTypeInfo("double");
  }

  @Override
  public LocalTypeInfo getBooleanType() {
    return new LocalTypeInfo("boolean");
  }

  @Override
  public LocalTypeInfo getCharType() {
    return new LocalTypeInfo("string");
  }

  @Override
  public LocalTypeInfo getCharObjType() {
    return new LocalTypeInfo("string");
  }

  @Override
  public LocalTypeInfo getByteType() {
    return new LocalTypeInfo("byte");
  }

  @Override
  public LocalTypeInfo getByteObjType() {
    // The boxed and primitive byte both map to "byte".
    return getByteType();
  }

  @Override
  public LocalTypeInfo getBigDecimalType() {
    return new LocalTypeInfo("bigdecimal");
  }

  @Override
  public LocalTypeInfo getDateType() {
    return new LocalTypeInfo("date");
  }

  @Override
  public LocalTypeInfo getMagnetUriType() {
    return new LocalTypeInfo("string");
  }

  @Override
  public LocalTypeInfo getResourceType() {
    return new LocalTypeInfo("object");
  }

  @Override
  public LocalTypeInfo getResourceNodeType() {
    return new LocalTypeInfo("object");
  }

  @Override
  public LocalTypeInfo getMagnetUriContainerType() {
    return new LocalTypeInfo("string");
  }

  @Override
  public LocalTypeInfo getObjectType() {
    return new LocalTypeInfo("object");
  }

  @Override
  public LocalTypeInfo getByteArrayType() {
    return new LocalTypeInfo("bytearray");
  }

  @Override
  public LocalTypeInfo getEntityType(Class<?> clz) {
    // For class com.x.Order the result is getNamespace("com.x.Order") followed by "Order".
    LocalTypeInfo result = new LocalTypeInfo(getNamespace(clz.getName()) + clz.getSimpleName());
    return result;
  }

  @Override
  public LocalTypeInfo getEntityType(String entityTypeName) {
    LocalTypeInfo result;
      // The simple name is the text after the last dot, for example "a.b.Order" gives "Order". A
      // name with no dot gives lastIndexOf -1, so substring(0) keeps the whole name.
      result = new LocalTypeInfo(getNamespace(entityTypeName) +
          entityTypeName.substring(entityTypeName.lastIndexOf('.') + 1));
    return result;
  }

  @Override
  public LocalTypeInfo getDataType() {
    return new LocalTypeInfo("_data");
  }

  @Override
  public LocalTypeInfo getURIType() {
    return new LocalTypeInfo("string");
  }

  @Override
  public LocalTypeInfo getVoidType() {
    return new LocalTypeInfo("void");
  }

  @Override
  public AbstractField attribute2Field(final AttributeType<?> pAttribute, final LangValidator langValidator) {
    return new JsField(pAttribute, this, langValidator);
  }

  @Override
  public LocalTypeInfo getListType(String componentType) {
    return getCollectionType(componentType);
  }

  @Override
  public LocalTypeInfo getArrayType(String componentType) {
    // Only the exact component "byte" gives "bytearray". Every other component, "int" included,
    // goes to the "[]" form.
    if ("byte".equals(componentType)) {
      return getByteArrayType();
    }
    return getCollectionType(componentType);
  }

  @Override
  public LocalTypeInfo getEnumType(Class<?> clz) {
    // Every enum class becomes a string, whatever its constants.
    return getStringType();
  }

  @Override
  public LocalTypeInfo getReferenceType(String componentType) {
    Set<String> enumValues = new HashSet<>();
    String javaTypeStr = null;
    if (null != componentType) {
      // Resolution goes name, then class, then local type. A null at any step is logged and ends
      // in the null return below.
      Class clz = LangPackUtils.classForName(componentType);
      if (null != clz) {
        LocalTypeInfo local = getLocalType(clz);
        if (null != local) {
          return local;
        } else {
          LogMessagesSingleton.get().logError("JsTypeMapper.getReferenceType: getLocalType returns null for type " + componentType);
        }
      } else {
        LogMessagesSingleton.get().logError("JsTypeMapper.getReferenceType: classForName returns null for type "
            + componentType);
      }
    } else {
      LogMessagesSingleton.get().logError("JsTypeMapper.getReferenceType: componentType is null");
    }
    return null;
  }

  @Override
  public LocalTypeInfo getIterableResourceType(String entityClassName) {
    return getCollectionType(entityClassName);
  }

  @Override
  public LocalTypeInfo getLocalTypeInfoType() {
    // No local type is offered for LocalTypeInfo itself.
    return null;
  }

  private LocalTypeInfo getCollectionType(String componentType) {
    LocalTypeInfo componentLocalType = null;
    if (null != componentType) {
        // Unlike getReferenceType, a failed lookup here throws rather than returning null.
        componentLocalType = getLocalType(componentType);
        if (null == componentLocalType) {
          throw new PlatformRuntimeException("Can't find local type for " + componentType +
              " in getCollectionType");
        }
    } else {
      // A null component gives "object[]".
      componentLocalType = getObjectType();
    }
    // A component resolving to simple name "string" yields "string[]".
    return new LocalTypeInfo(componentLocalType.getSimpleTypeName() + "[]");
  }
}
