/*
 * Maps attribute types to Android Java types by adjusting the Java type mapper: data values use
 * the Android Bdata class, fields become AndroidField instances, enums are recorded for later
 * generation and imported as top-level types, and references are wrapped in ObjectRefWrapper.
 */
package com.priraro.langpack.android;

import com.priraro.attributes.api.AttributeType;
import com.priraro.langpack.common.AbstractField;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LocalTypeInfo;
import com.priraro.langpack.java.JavaTypeMapper;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Singleton;

@Singleton
public class AndroidTypeMapper extends JavaTypeMapper {

  public AndroidTypeMapper() {
  }

  @Override
  public LocalTypeInfo getDataType() {
    return new LocalTypeInfo("Bdata", "com.priraro.android.model.core.Bdata");
  }

  @Override
  public AbstractField attribute2Field(AttributeType<?> att, LangValidator langValidator) {
    return new AndroidField<>(att, this, langValidator);
  }

  @Override
  public LocalTypeInfo getEnumType(Class<?> enumType) {
    // Recording the enum here is what lets the generator emit it later from getEnums.
    addEnum(enumType);
    // The generator writes every enum as a top-level one in its package, so a nested enum a.B$C
    // is imported as a.C.
    return new LocalTypeInfo(enumType.getSimpleName(),
        LangPackUtils.getPackageName(enumType.getName()) + "." + enumType.getSimpleName(), AttributeType.Type.ENUM);
  }

  @Override
  public LocalTypeInfo getReferenceType(String componentType) {
    // For example, a component type mapped to a local type named Foo gives "ObjectRefWrapper<Foo>"
    // plus Foo's imports; a null or unmapped component type leaves the raw "ObjectRefWrapper" with
    // only the wrapper import.
    Set<String> imports = new HashSet<String>();
    imports.add("com.priraro.android.model.core.ObjectRefWrapper");
    String typeString = "ObjectRefWrapper";
    if (null != componentType) {
      LocalTypeInfo localType = getLocalType(componentType);
      if (null != localType) {
        imports.addAll(localType.getImportStatements());
        typeString = typeString + "<" + localType.getName() + ">";
      }
    }
    return new LocalTypeInfo(typeString, imports).metaType(AttributeType.Type.REFERENCE);
  }
}
