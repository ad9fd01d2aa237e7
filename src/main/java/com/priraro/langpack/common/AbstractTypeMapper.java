/*
 * Maps Java types to a target language's local type descriptions for code generation. init fills
 * typeMap from Java classes to the LocalTypeInfo values that a subclass's abstract getters supply,
 * and addEntityClass adds entity types, keyed by Class or, when only a class name is known, by
 * string. getLocalType resolves a class, parameterized type or class name by testing for arrays,
 * collections, iterable resources, enums, resource nodes and references before falling back to the
 * plain typeMap lookup, and returns a fresh copy carrying the optional flag. addEnum collects
 * enums by simple name, and getNamespace picks a namespace for a class name from a configured
 * mapping.
 */
package com.priraro.langpack.common;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.Data;
import com.priraro.common.NanoUtils;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.IterableResource;
import com.priraro.common.api.Reference;
import com.priraro.controller.schema.spi.common.SimpleParameterizedType;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceNodeWriteable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractTypeMapper
{
  static final LangPackLogger msgs = PlatformLogMessages.get(LangPackLogger.class);
  /**
   * Filled by init and addEntityClass(Class, ...) and read by getSimpleLocalType through the class
   * that LangPackUtils.type2Class gives for a type.
   */
  protected Map<Type, LocalTypeInfo> typeMap;
  /**
   * Entity types known only by class name; getLocalType(String, boolean) consults it only when the
   * name does not resolve to a class.
   */
  protected Map<String, LocalTypeInfo> stringTypeMap;
  protected Map<String, String> namespaceMapping;
  /**
   * Keyed by the enum's simple name, so enums with the same simple name in different packages
   * share one entry, the first one added.
   */
  protected Map<String, EnumInfo> enumInfoMap;
  /**
   * Entity class name to entity name; unlike the other maps this one is created by its initializer
   * and is a plain HashMap.
   */
  protected Map<String, String> className2EntityNameMap = new HashMap<>();
  protected GeneratorOptions generatorOptions;

  /**
   * typeMap has no initializer, so it is always null here and init always runs; it runs before any
   * subclass field initializer or constructor body, so the abstract getters it calls must not rely
   * on subclass state.
   */
  public AbstractTypeMapper()
  {
    if (null==typeMap)
      init();
  }

  public void setGeneratorOptions(GeneratorOptions generatorOptions)
  {
    this.generatorOptions = generatorOptions;
  }

  protected void init()
  {
    typeMap = new ConcurrentHashMap<Type, LocalTypeInfo>();
    stringTypeMap = new ConcurrentHashMap<String, LocalTypeInfo> ();
    enumInfoMap = new ConcurrentHashMap<String, EnumInfo>();
    // Each call below goes to a fresh map, so every entry is stored; primitive and wrapper pairs
    // get the same result unless a subclass overrides the wrapper getter, and each entry gets its
    // AttributeType.Type through metaType.
    mapJavaToSchema(String.class, getStringType().metaType(AttributeType.Type.STRING));
    mapJavaToSchema(UUID.class, getUuidType().metaType(AttributeType.Type.STRING));
    mapJavaToSchema(int.class, getIntType().metaType(AttributeType.Type.INTEGER));
    mapJavaToSchema(Integer.class, getIntegerObjType().metaType(AttributeType.Type.INTEGER));
    mapJavaToSchema(BigInteger.class, getBigIntType().metaType(AttributeType.Type.BIG_INTEGER));
    mapJavaToSchema(long.class, getLongType().metaType(AttributeType.Type.LONG));
    mapJavaToSchema(Long.class, getLongObjType().metaType(AttributeType.Type.LONG));
    mapJavaToSchema(short.class, getShortType().metaType(AttributeType.Type.SHORT));
    mapJavaToSchema(Short.class, getShortObjType().metaType(AttributeType.Type.SHORT));
    mapJavaToSchema(float.class, getFloatType().metaType(AttributeType.Type.FLOAT));
    mapJavaToSchema(Float.class, getFloatObjType().metaType(AttributeType.Type.FLOAT));
    mapJavaToSchema(double.class, getDoubleType().metaType(AttributeType.Type.DOUBLE));
    mapJavaToSchema(Double.class, getDoubleObjType().metaType(AttributeType.Type.DOUBLE));
    mapJavaToSchema(boolean.class, getBooleanType().metaType(AttributeType.Type.BOOLEAN));
    mapJavaToSchema(Boolean.class, getBooleanObjType().metaType(AttributeType.Type.BOOLEAN));
    mapJavaToSchema(byte.class, getByteType().metaType(AttributeType.Type.BYTE));
    mapJavaToSchema(Byte.class, getByteObjType().metaType(AttributeType.Type.BYTE));
    mapJavaToSchema(char.class, getCharType().metaType(AttributeType.Type.CHAR));
    mapJavaToSchema(Character.class, getCharObjType().metaType(AttributeType.Type.CHAR));
    mapJavaToSchema(BigDecimal.class, getBigDecimalType().metaType(AttributeType.Type.BIG_DECIMAL));
    mapJavaToSchema(Date.class, getDateType().metaType(AttributeType.Type.DATE));
    mapJavaToSchema(MagnetUri.class, getMagnetUriType().metaType(AttributeType.Type.MAGNET_URI));
    mapJavaToSchema(Resource.class, getResourceType().metaType(AttributeType.Type.MAGNET_BEAN));
    // ResourceNode and ResourceNodeWriteable both use getResourceNodeType, while Resource has its
    // own getter.
    mapJavaToSchema(ResourceNode.class, getResourceNodeType().metaType(AttributeType.Type.MAGNET_BEAN));
    mapJavaToSchema(ResourceNodeWriteable.class, getResourceNodeType().metaType(AttributeType.Type.MAGNET_BEAN));
    mapJavaToSchema(Object.class, getObjectType().metaType(AttributeType.Type.OBJECT));
    mapJavaToSchema(byte[].class, getByteArrayType().metaType(AttributeType.Type.BYTES));
    mapJavaToSchema(Data.class, getDataType().metaType(AttributeType.Type.DATA));
    mapJavaToSchema(URI.class, getURIType().metaType(AttributeType.Type.URI));
    // Void is mapped without a meta type.
    mapJavaToSchema(Void.class, getVoidType());
  }

  /**
   * Wraps a bare local type name; the same keep-first rule applies.
   */
  public void mapJavaToSchema(Type java, String localType)
  {
    mapJavaToSchema(java, new LocalTypeInfo(localType));
  }

  public void mapJavaToSchema(Type java, LocalTypeInfo localType)
  {
    //an existing mapping is kept; only unmapped types are added
    if (null == typeMap.get(java))
      typeMap.put(java, localType);
  }

  public void addEntityClass(Class<?> entityClass, String entityName)
  {
    // Because mapJavaToSchema keeps an earlier mapping, adding the same class twice keeps the
    // first local type, while the entity name below is overwritten by the later call.
    mapJavaToSchema(entityClass, getEntityType(entityClass));
    className2EntityNameMap.put(entityClass.getName(), entityName);
  }
  
  public void addEntityClass(String entityClass, String entityName)
  {
    // Unlike the Class overload, this overwrites any earlier entry for the name.
    stringTypeMap.put(entityClass, getEntityType(entityClass));
    className2EntityNameMap.put(entityClass, entityName);
  }
  
  public String getEntityName(String entityClassName)
  {
    // Returns null for a class name never passed to addEntityClass.
    return className2EntityNameMap.get(entityClassName);
  }
  
  /**
   * Returns a copy of the set of enums detected so far.
   * @return              the current set of enums as detected by the generators.
   */
  public Set<EnumInfo> getEnums()
  {
    return new HashSet<EnumInfo>(enumInfoMap.values());
  }
  
  public EnumInfo getEnum(String name)
  {
    return enumInfoMap.get(name);
  }

  /**
   * Registers the enum under its simple name, unless an enum with that name is already known.
   * @param enumType      the enum type
   */
  protected void addEnum(Class<?> enumType)
  {
    // enumType must be an enum class: getEnumConstants returns null otherwise and the loop below
    // would throw NullPointerException.
    String enumName = enumType.getSimpleName();
    if (null == enumInfoMap.get(enumName))
    {
      EnumInfo ei = new EnumInfo(enumName, enumType.getName());
      Object [] enumValues = enumType.getEnumConstants();
      for (Object v : enumValues)
      {
        // Values are stored by toString; EnumInfo's default TreeSet keeps them sorted, not in
        // declaration order.
        ei.addValue(v.toString());
      }            
      enumInfoMap.put(enumName, ei);
    }
  }

  public abstract LocalTypeInfo getStringType();

  public abstract LocalTypeInfo getUuidType();

  public abstract LocalTypeInfo getLocalTypeInfoType();

  public abstract LocalTypeInfo getIntType();

  /**
   * Wrapper getters fall back to their primitive counterpart; char and byte have no such default
   * and need both getters.
   */
  public LocalTypeInfo getIntegerObjType()
  {
    return getIntType();
  }

  public abstract LocalTypeInfo getBigIntType();

  public abstract LocalTypeInfo getLongType();

  public LocalTypeInfo getLongObjType()
  {
    return getLongType();
  }

  public abstract LocalTypeInfo getShortType();

  public LocalTypeInfo getShortObjType()
  {
    return getShortType();
  }

  public abstract LocalTypeInfo getFloatType();

  public LocalTypeInfo getFloatObjType()
  {
    return getFloatType();
  }

  public abstract LocalTypeInfo getDoubleType();

  public LocalTypeInfo getDoubleObjType()
  {
    return getDoubleType();
  }

  public abstract LocalTypeInfo getBooleanType();

  public LocalTypeInfo getBooleanObjType()
  {
    return getBooleanType();
  }

  public abstract LocalTypeInfo getCharType();

  public abstract LocalTypeInfo getCharObjType();

  public abstract LocalTypeInfo getByteType();

  public abstract LocalTypeInfo getByteObjType();

  public abstract LocalTypeInfo getBigDecimalType();

  public abstract LocalTypeInfo getDateType();

  public abstract LocalTypeInfo getMagnetUriType();

  public abstract LocalTypeInfo getResourceType();

  public abstract LocalTypeInfo getResourceNodeType();

  public abstract LocalTypeInfo getObjectType();

  public abstract LocalTypeInfo getByteArrayType();

  public abstract LocalTypeInfo getEntityType(Class<?> entityClass);

  public abstract LocalTypeInfo getEntityType(String entityClassName);
  
  public abstract LocalTypeInfo getDataType();

  public abstract LocalTypeInfo getMagnetUriContainerType();

  public abstract LocalTypeInfo getListType(String componentType);

  public abstract LocalTypeInfo getArrayType(String componentType);

  public abstract LocalTypeInfo getEnumType(Class<?> enumType);

  public abstract LocalTypeInfo getReferenceType(String componentType);

  public abstract LocalTypeInfo getIterableResourceType(String componentType);

  public abstract LocalTypeInfo getURIType();

  public abstract LocalTypeInfo getVoidType();
  
  public abstract AbstractField attribute2Field(AttributeType<?> attribute, LangValidator v);

  public LocalTypeInfo getSimpleLocalType(Type javaType)
  {
    return getSimpleLocalType(javaType, true);
  }

  public LocalTypeInfo getSimpleLocalType(Type javaType, boolean errorNotFound)
  {
    // Only typeMap is consulted, so entity types added by class name alone are not found here;
    // with errorNotFound false a miss returns null.
    LocalTypeInfo localType = typeMap.get(LangPackUtils.type2Class(javaType));
    if(null == localType && errorNotFound) {
      msgs.typeMappingNotFound(javaType.toString());
      throw new PlatformRuntimeException("Can't find type mapping for " + javaType + "\n type map : \n" + typeMap);
    }
    return localType;
  }

  public LocalTypeInfo getLocalType(String javaTypeStr)
  {
    return getLocalType(javaTypeStr, false);
  }

  public LocalTypeInfo getLocalType(String javaTypeStr, boolean isOptional)
  {
    // A name that resolves to a class goes through the Class path, so stringTypeMap is only
    // reached for names with no loadable class.
    Class<?> clazz = LangPackUtils.classForName(javaTypeStr);
    if(null != clazz)
      return getLocalType(clazz, isOptional);

    LocalTypeInfo result = stringTypeMap.get(javaTypeStr);
    // A stored entry is returned as it is, without a copy, so isOptional is not applied to it.
    if(null != result)
      return result;
    msgs.typeMappingNotFoundCreateNew(javaTypeStr);
    // The fallback type is built anew on each call and not cached, with the MAGNET_BEAN meta type
    // and the given optional flag.
    result = new LocalTypeInfo(javaTypeStr, isOptional);
    result.metaType(AttributeType.Type.MAGNET_BEAN);
    
    return result;
  }

  public LocalTypeInfo getLocalType(Class<?> actualClass)
  {
    return getLocalType(actualClass, false);
  }

  public LocalTypeInfo getLocalType(Class<?> actualClass, boolean isOptional)
  {
    return getLocalType(actualClass, null, isOptional);
  }

  public LocalTypeInfo getLocalType(Type javaType, boolean isOptional)
  {
    if(javaType instanceof ParameterizedType)
    {
      ParameterizedType parameterizedType = (ParameterizedType)javaType;

      // Only one type argument is supported: List<Foo> passes, while Map<K, V> with two arguments
      // throws.
      if( parameterizedType.getActualTypeArguments().length != 1 )
        throw new PlatformRuntimeException("type : " + javaType + " is not supported.");

      // The actual type argument could be a Class or a SimpleParameterizedType.NameType.
      Type typeArg = parameterizedType.getActualTypeArguments()[0];
      // Stays null when the argument is neither a Class nor a NameType, such as a wildcard or a
      // nested parameterized type; the Class overload then gets no component name.
      String componentTypeName = null;
      if( typeArg instanceof Class )
        componentTypeName = ((Class<?>)typeArg).getName();
      else if( typeArg instanceof SimpleParameterizedType.NameType )
        componentTypeName = ((SimpleParameterizedType.NameType)typeArg).getName();

      // For List<com.x.Foo> this calls the Class overload with the raw class List and the
      // component name com.x.Foo.
      return getLocalType( LangPackUtils.type2Class(parameterizedType.getRawType()), componentTypeName, isOptional );

    } else
    {
      return getLocalType(LangPackUtils.type2Class(javaType), null, isOptional);
    }
  }

  /**
   * The branch order matters: a class that passes several of the tests takes the first branch it
   * matches.
   */
  public LocalTypeInfo getLocalType(Class<?> actualClass, String componentType, boolean isOptional )
  {
    LocalTypeInfo result = null;
    if( actualClass.isArray() )
    {
      // byte[] also takes this branch, with component name byte, so its BYTES entry from init is
      // reached only through getSimpleLocalType.
      result = getArrayType(actualClass.getComponentType().getName());
    }
    else if( LangPackUtils.isCollection(actualClass) )
    {
      //componentType may be null if the collection's element type is unknown
      if(null == componentType)
        LogMessagesSingleton.get().logFine("getLocalType : componentType is null for collection " + actualClass);
      result = getListType(componentType);
    }
    else if( IterableResource.class.isAssignableFrom(actualClass) )
    {
      result = getIterableResourceType(componentType);
    }
    else if( Enum.class.isAssignableFrom(actualClass) )
    {
      result = getEnumType(actualClass);
    }
    else if( ResourceNode.class.isAssignableFrom(actualClass) &&
             !actualClass.equals(ResourceNode.class) &&
             !actualClass.equals(Resource.class) )
    {
      //use the component type when given, otherwise the mapping of the class itself
      if(null != componentType)
        result = getLocalType(componentType, false);
      else
        result = getSimpleLocalType(actualClass);
    }
    else if( Reference.class.isAssignableFrom(actualClass) )
    {
      // componentType may be null here, as in the collection and iterable branches.
      result = getReferenceType(componentType);
    }
    else if( null != componentType )
    {
      // Any other class with a known component name is mapped by that name rather than by the
      // class itself.
      result = getLocalType(componentType, false);
    }
    else
    {
      // Resource and ResourceNode themselves land here and use their init mappings.
      result = getSimpleLocalType(actualClass);
    }

    // getSimpleLocalType already throws on a miss and the String lookup never returns null, so
    // this catches null returned by the abstract getters.
    if( null == result )
    {
      String errorMessage = "ERROR : local type mapping not found for actual class " + actualClass.toString() + " componentType " + componentType;
      LogMessagesSingleton.get().logError(errorMessage);
      throw new PlatformRuntimeException(errorMessage);
    }
    // The flag goes on a copy, so shared mappings keep their own.
    result = new LocalTypeInfo(result.getName(), new HashSet<String>(result.getImportStatements()), result.getMetaType());
    result.setIsOptional(isOptional);
    return result;
  }

  /**
   * Counts only List, Set and IterableResource; arrays report false even though getLocalType maps
   * them as array types.
   */
  public boolean isMultiValueType(Class<?> actualClass)
  {
    return
        List.class.isAssignableFrom(actualClass)
            ||  Set.class.isAssignableFrom(actualClass)
        ||  IterableResource.class.isAssignableFrom(actualClass);
  }

  public void setNamespaceMapping(Map<String, String> namespaceMapping)
  {
    this.namespaceMapping = namespaceMapping;
  }

  /**
   * Lookup order: exact class name, then its package, then the longest matching key ending in .*,
   * then the * catch-all; an empty value counts as a miss at each step, and with no mapping the
   * result is the empty string.
   */
  public String getNamespace(String className)
  {
    String result;
    if (null != namespaceMapping && !namespaceMapping.isEmpty())
    {
      // full name matching
      result = namespaceMapping.get(className);
      if (!NanoUtils.isStringNotEmpty(result))
      {
        // package matching
        String packageName = LangPackUtils.getPackageName(className);
        result = namespaceMapping.get(packageName);
        if (!NanoUtils.isStringNotEmpty(result))
        {
          //find the package that has most specific matching.
          Set<String> matchedPackage = new HashSet<String>();
          for (String pn : namespaceMapping.keySet())
          {
            if (pn.endsWith(".*"))
            {
              // Matches when the key minus its last segment appears anywhere in the class name,
              // not only as a prefix; com.a.* matches com.a.b.C.
              if (className.indexOf(getParentPackage(pn)) > -1)
              {
                matchedPackage.add(pn);
              }
            }
          }
          if (!matchedPackage.isEmpty())
          {
            String bestPackage = "";
            // The longest key wins: for com.a.b.C with keys com.a.* and com.a.b.*, com.a.b.* is
            // used; on equal length the first one met in HashSet order stays.
            for (String s : matchedPackage)
            {
              if (s.length() > bestPackage.length())
              {
                bestPackage = s;
              }
            }
            result = namespaceMapping.get(bestPackage);
          }
        }
      }
      // catch all
      if (!NanoUtils.isStringNotEmpty(result)
          && NanoUtils.isStringNotEmpty(namespaceMapping.get("*")))
      {
        result = namespaceMapping.get("*");
      }
      return null != result ? result : "";
    }
    return "";
  }

  private String getParentPackage(String packageName)
  {
    // com.a.* gives com.a; a name with no dot past position 0 is returned whole.
    final int pos = packageName.lastIndexOf('.');
    return pos > 0 ? packageName.substring(0, pos) : packageName;
  }
}
