/*
 * Maps the generator's abstract types to Java type names and the import lines those names need.
 * Scalar types return a LocalTypeInfo with only a name, or with a name and one import for classes
 * outside java.lang. List, array and reference types resolve their component through getLocalType
 * and merge the component's imports into their own. attribute2Field creates JavaField objects,
 * whose getLocalTypeInfo calls back into this mapper.
 */
package com.priraro.langpack.java;

import com.priraro.attributes.api.AttributeType;
import com.priraro.common.PicoUtils;
import com.priraro.langpack.common.AbstractField;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LocalTypeInfo;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Singleton;

/**
 * Map our abstract type to Java type.
 */
@Singleton
public class JavaTypeMapper extends AbstractTypeMapper {

  @Override
  public LocalTypeInfo getStringType() {
    return new LocalTypeInfo("String");
  }

  @Override
  public LocalTypeInfo getUuidType() {
    // UUIDs are carried as plain strings, so no import is needed.
    return new LocalTypeInfo("String");
  }

  @Override
  public LocalTypeInfo getIntType() {
    return new LocalTypeInfo("int");
  }

  @Override
  public LocalTypeInfo getIntegerObjType() {
    return new LocalTypeInfo("Integer");
  }

  @Override
  public LocalTypeInfo getBigIntType() {
    // BigInteger is not in java.lang, so its import comes with the name.
    return new LocalTypeInfo("BigInteger", "java.math.BigInteger");
  }

  @Override
  public LocalTypeInfo getLongType() {
    return new LocalTypeInfo("long");
  }

  @Override
  public LocalTypeInfo getLongObjType() {
    return new LocalTypeInfo("Long");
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
  public LocalTypeInfo getFloatObjType() {
    return new LocalTypeInfo("Float");
  }

  @Override
  public LocalTypeInfo getDoubleType() {
    return new LocalTypeInfo("double");
  }

  @Override
  public LocalTypeInfo getDoubleObjType() {
    return new LocalTypeInfo("Double");
  }

  @Override
  public LocalTypeInfo getBooleanType() {
    return new LocalTypeInfo("boolean");
  }

  @Override
  public LocalTypeInfo getBooleanObjType() {
    return new LocalTypeInfo("Boolean");
  }

  @Override
  public LocalTypeInfo getCharType() {
    return new LocalTypeInfo("char");
  }

  @Override
  public LocalTypeInfo getCharObjType() {
    return new LocalTypeInfo("Character");
  }

  @Override
  public LocalTypeInfo getByteType() {
    return new LocalTypeInfo("byte");
  }

  @Override
  public LocalTypeInfo getByteObjType() {
    return new LocalTypeInfo("Byte");
  }

  @Override
  public LocalTypeInfo getBigDecimalType() {
    return new LocalTypeInfo("BigDecimal", "java.math.BigDecimal");
  }

  @Override
  public LocalTypeInfo getDateType() {
    /**
     * We choose to use just the java.util.Date class in our model.
     */
    return new LocalTypeInfo("Date", "java.util.Date");
  }

  @Override
  public LocalTypeInfo getMagnetUriType() {
    return new LocalTypeInfo("MagnetUri", "com.priraro.model.bean.MagnetUri");
  }

  @Override
  public LocalTypeInfo getResourceType() {
    // Resources and resource nodes are typed as Object in generated Java.
    return new LocalTypeInfo("Object");
  }

  @Override
  public LocalTypeInfo getResourceNodeType() {
    return new LocalTypeInfo("Object");
  }

  @Override
  public LocalTypeInfo getMagnetUriContainerType() {
    // URI containers map to the BeanNode class, with its import.
    return new LocalTypeInfo("BeanNode", "com.priraro.model.bean.BeanNode");
  }

  @Override
  public LocalTypeInfo getObjectType() {
    return new LocalTypeInfo("Object");
  }

  @Override
  public LocalTypeInfo getByteArrayType() {
    // Byte arrays need no import. getDataType gives the same result.
    return new LocalTypeInfo("byte[]");
  }

  @Override
  public LocalTypeInfo getEntityType(Class<?> entityType) {
    String importName = null;
    // generatorOptions comes from the base class. Example: with option "x.beans" and class
    // a.b.Foo, the import is "x.beans.Foo". Without the option, it is "a.b.Foo".
    if( null != generatorOptions && PicoUtils.isStringNotEmpty(generatorOptions.getResourcePackageName())) {
      importName = generatorOptions.getResourcePackageName() + "." + entityType.getSimpleName();
    } else {
      importName = entityType.getName();
    }
    LocalTypeInfo result = new LocalTypeInfo(entityType.getSimpleName(), importName,
        AttributeType.Type.MAGNET_BEAN);
    return result;
  }

  @Override
  public LocalTypeInfo getEntityType(String entityType) {
    // A named entity gets no import line, and its name is used exactly as given.
    String importName = null;
    LocalTypeInfo result = new LocalTypeInfo(entityType, importName, AttributeType.Type.MAGNET_BEAN);
    return result;
  }

  @Override
  public LocalTypeInfo getDataType() {
    return new LocalTypeInfo("byte[]");
  }

  @Override
  public LocalTypeInfo getURIType() {
    return new LocalTypeInfo("URI", "java.net.URI");
  }

  @Override
  public LocalTypeInfo getVoidType() {
    return new LocalTypeInfo("void");
  }

  @Override
  public AbstractField attribute2Field(AttributeType<?> att, LangValidator langValidator) {
    return new JavaField<>(att, this, langValidator);
  }

  @Override
  public LocalTypeInfo getListType(String componentType) {
    Set<String> imports = new HashSet<String>();
    // The List import is added even when the component is null or does not resolve, and the type
    // then stays the raw "List".
    imports.add("java.util.List");
    String typeString = "List";
    if (null != componentType) {
      LocalTypeInfo localType = getLocalType(componentType);
      if (null != localType) {
        imports.addAll(localType.getImportStatements());
        // The resolved name is used with its imports; for example "java.util.Date" gives
        // "List<Date>", and an enum (a String here) gives "List<String>".
        typeString = typeString + "<" + localType.getName() + ">";
      }
    }
    // The result is tagged with the LIST meta type, so callers can tell it apart from scalar
    // types.
    return new LocalTypeInfo(typeString, imports).metaType(AttributeType.Type.LIST);
  }

  @Override
  public LocalTypeInfo getArrayType(String componentType) {
    // Unlike getListType, this returns null when the component is null or does not resolve.
    Set<String> imports = new HashSet<String>();
    //The component type is one of the primitives, entities or containers.
    if (null != componentType) {
      LocalTypeInfo localType = getLocalType(componentType);
      if (null != localType) {
        imports.addAll(localType.getImportStatements());
        // Arrays carry the LIST meta type too, and need only their component's imports.
        return new LocalTypeInfo(localType.getName() + "[]", imports, AttributeType.Type.LIST);
      }
    }
    return null;
  }

  /**
   * Enums are represented as plain strings.
   *
   * @param enumType the enum class
   * @return the string type
   */
  @Override
  public LocalTypeInfo getEnumType(Class<?> enumType) {
    // The enum class is ignored, because every enum becomes the String type.
    return getStringType();
  }

  @Override
  public LocalTypeInfo getReferenceType(String componentType) {
    Set<String> imports = new HashSet<String>();
    String typeString = null;
    if (null != componentType) {
      LocalTypeInfo localType = getLocalType(componentType);
      if (null != localType) {
        imports.addAll(localType.getImportStatements());
        typeString = localType.getName();
      }
    }
    // Returns null when there is no component or it does not resolve. Otherwise the component's
    // own name and imports are returned.
    return null != typeString ? new LocalTypeInfo(typeString, imports) : null;
  }

  @Override
  public LocalTypeInfo getIterableResourceType(String componentType) {
    // Iterable resources are generated as Lists of their component.
    return getListType(componentType);
  }

  @Override
  public LocalTypeInfo getLocalTypeInfoType() {
    // This mapper gives no LocalTypeInfo for this type and returns null.
    return null;
  }
}
