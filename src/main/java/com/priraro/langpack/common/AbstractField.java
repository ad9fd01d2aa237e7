/*
 * Wraps one attribute schema entry for code generation, pairing it with a type mapper and a
 * language validator. The constructor settles the field's name: a name the validator flags as a
 * keyword is rewritten and marked as changed. It then resolves and caches the local type info.
 * Most accessors forward to the attribute, while the type name and import accessors read that
 * cached info. Multi-valued fields look up their element type from the component class instead.
 * Subclasses can override the hooks that return null or false here.
 */
package com.priraro.langpack.common;

import com.priraro.attributes.api.AttributeType;
import com.priraro.common.PicoUtils;
import com.priraro.common.api.Reference;

import java.util.Set;

public abstract class AbstractField<T> {

  protected AttributeType<T> attribute;
  protected AbstractTypeMapper typeMapper;
  protected LangValidator langValidator;
  protected String originalName;
  protected String name;
  /**
   * True only when the constructor replaced a keyword name; `originalName` always keeps the
   * attribute's own name.
   */
  protected boolean isNameChanged;
  /**
   * Cache filled by `getLocalTypeInfo`; it stays null only while the mapper returns null for this
   * attribute.
   */
  protected LocalTypeInfo localTypeInfo;

  public AbstractField(AttributeType<T> attribute, AbstractTypeMapper typeMapper, LangValidator langValidator){
    this.attribute = attribute;
    this.typeMapper = typeMapper;
    this.langValidator = langValidator;
    originalName = attribute.getName();
    // Only keywords are rewritten; any other name is used unchanged, whatever characters it holds.
    if(langValidator.isKeyword(originalName)){
      name = langValidator.fixName(originalName);
      isNameChanged = true;
    } else {
      name = originalName;
    }
    // Resolves the type once at construction, so later accessors reuse the cached result.
    getLocalTypeInfo();
  }

  public boolean isCommonField(){
    return false;
  }

  public LocalTypeInfo getLocalTypeInfo(){
    // A null result is not cached, so each call retries the mapper until it returns something.
    if(null==localTypeInfo){
      boolean anonymousTypeName = false;
      // A missing actual class, or plain `Object`, gives no usable type, so the type is looked up
      // by the component name alone.
      if(null==attribute.getActualClass()||attribute.getActualClass().equals(Object.class)){
        anonymousTypeName = true;
      }
      if(anonymousTypeName){
        localTypeInfo = typeMapper.getLocalType(attribute.getComponentName());
      } else {
        // The component class name is passed when it is a real class; otherwise the component name
        // stands in for it.
        localTypeInfo = typeMapper.getLocalType(getActualClass(),
            (null==attribute.getComponentClass()||attribute.getComponentClass().equals(Object.class))
            ? attribute.getComponentName() : attribute.getComponentClass().getName(),
            false);
      }
    }

    return localTypeInfo;
  }

  public String getShortTypeName(){
    LocalTypeInfo typeInfo = getLocalTypeInfo();
    return  typeInfo!=null?typeInfo.getName():null;
  }

  public Set<String> getImport(){
    LocalTypeInfo typeInfo = getLocalTypeInfo();
    return  typeInfo!=null?typeInfo.getImportStatements():null;
  }

  public Set<String> getComponentTypeImport(){
    // Looks up the component class directly on every call and bypasses the cached field type.
    LocalTypeInfo typeInfo = typeMapper.getLocalType(attribute.getComponentClass(),false);
    return typeInfo!=null?typeInfo.getImportStatements():null;
  }

  public String getFullTypeName(){
    return getShortTypeName();
  }

  public String getDecoration(){
    return null;
  }

  public String getCommentsAndAnnotations(){
    return null;
  }

  public String getClassName(){
    return attribute.getClassName();
  }

  public Class<?> getActualClass(){
    return attribute.getActualClass();
  }

  public AttributeType.Type getActualType(){
    return attribute.getActualType();
  }

  public Class<?> getComponentClass(){
    return attribute.getComponentClass();
  }

  public AttributeType.Type getComponentType(){
    return attribute.getComponentType();
  }

  public String getComponentMetaType(){
    // An `OBJECT` component is reported under the `MAGNET_BEAN` marshalled name; every other type
    // uses its own.
    if( AttributeType.Type.OBJECT==attribute.getComponentType()){
      return AttributeType.Type.MAGNET_BEAN.getMarshalledName();
    }
    return attribute.getComponentType().getMarshalledName();
  }

  public String getComponentName(){
    // The mapper's namespace is joined to the component name with no separator added between them.
    return  typeMapper.getNamespace(attribute.getComponentName())
        +attribute.getComponentName();
  }

  public String getComponentDefinition(){
    LocalTypeInfo typeInfo = getLocalTypeInfo();
    // Emits an annotation only for generified components. For example, attribute `items` with
    // component `Item` gives `@ComponentDefinition(name = "items", clazz = Item.class)` followed
    // by a newline and two spaces. Every other case gives an empty string.
    if(typeInfo!=null && typeInfo.isGenerifiedComponent()) {
      String val = "@ComponentDefinition(name = \""
          + attribute.getName()
          + "\", clazz = "
          + attribute.getComponentName()
          + ".class)\n  ";
      return val;
    }else{
      return "";
    }
  }

  public String getSimpleTypeName(){
    String result = null;
    LocalTypeInfo typeInfo;
    // For a multi-valued field the element type comes from the component class, uncached;
    // otherwise the cached field type is used.
    if(isMultiValued()){
      typeInfo = typeMapper.getLocalType(attribute.getComponentClass(),false);
    }else{
      typeInfo = getLocalTypeInfo();
    }
    if(null!=typeInfo){
      result = typeInfo.getSimpleTypeName();
    }
    return  result;
  }

  public String getOriginalName(){
    return originalName;
  }

  public String getSerializedName(){
    // Falls back to the original name, not the keyword-fixed one, when the attribute has no
    // serialized name.
    return PicoUtils.isStringNotEmpty(attribute.getSerializedName())
        ?attribute.getSerializedName():originalName;
  }

  public String getName(){
    return  name;
  }

  public boolean isNameChanged(){
    return  isNameChanged;
  }


  public String getDescription(){
    return attribute.getDescription();
  }

  public int getRanking(){
    return attribute.getRanking();
  }

  public boolean isRequired(){
    return attribute.isRequired();
  }

  public String getIsRequired(){
    return String.valueOf(attribute.isRequired());
  }

  public boolean isSecuritySensitive(){
    return attribute.isSecuritySensitive();
  }

  public boolean isMultiValued(){
    // A field counts as multi-valued if the attribute says so, or if the mapper treats its actual
    // class as a multi-value type.
    return attribute.isMultiValued() || typeMapper.isMultiValueType(attribute.getActualClass());
  }

  public boolean isVisible(){
    return  attribute.isVisible();
  }

  public boolean isSearchable(){
    return attribute.isSearchable();
  }

  public String getDefaultValueAsString(){
    return attribute.getDefaultValueAsString();
  }

  public T getDefaultValue(){
    return attribute.getDefaultValue();
  }

  public boolean isReference(){
    // True for `Reference` itself and for any subtype of it.
    return Reference.class.isAssignableFrom(attribute.getActualClass());
  }

  @Override
  public String toString(){
    StringBuilder sb = new StringBuilder("Field : ");
    sb.append("name - ").append(getName()).append(",\t");
    sb.append("type - ").append("[").append(getFullTypeName()).append("]").append(",\t");
    sb.append("desc - ").append(getDescription()).append(",\t");
    sb.append("rank - ").append(getRanking()).append(",\t");
    sb.append("required - ").append(isRequired()).append(",\t");
    sb.append("searchable - ").append(isSearchable()).append("\t");
    return  sb.toString();
  }

}
