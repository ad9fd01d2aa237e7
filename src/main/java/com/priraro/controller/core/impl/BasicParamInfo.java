package com.priraro.controller.core.impl;

import com.priraro.common.SimpleReference;
import com.priraro.common.api.ReadOnlyTarget;
import com.priraro.common.api.Reference;
import com.priraro.controller.spi.ParamInfo;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One param for the method of the controller
 */
public class BasicParamInfo implements ParamInfo, ReadOnlyTarget {

  /**
   * Shared empty sentinel that the getters return when a reference is unset. merge treats it like
   * null, so a reference holding it can be filled from another param.
   */
  public static final Reference<?> NullRef = new SimpleReference<>();
  private final LinkedHashSet<Class<?>> supportedTypes = new LinkedHashSet<>();
  private final LinkedHashSet<String> supportedTypeNames = new LinkedHashSet<>();
  private String name;
  private Class<?> type;
  private Type genericType;
  private String typeName;
  private Boolean isOptional;
  private Boolean isReference;
  private Reference<String> descRef;
  private Reference<Object> defaultValueRef;
  private boolean readOnly;

  public BasicParamInfo() {
  }

  /**
   * The given sets are copied into insertion-ordered sets, so later changes to the caller's sets
   * do not show here; a null set leaves the list empty.
   */
  public BasicParamInfo(Class<?> type, String typeName, Type genericType, Set<Class<?>> supportedTypes, Set<String> supportedTypeNames,
                        String name, Boolean isOptional, Boolean isReference, Reference<String> descRef,
                        Reference<Object> defaultValueRef) {
    this.type = type;
    this.typeName = typeName;
    this.genericType = genericType;
    if (null != supportedTypes) {
      this.supportedTypes.addAll(supportedTypes);
    }
    if (null != supportedTypeNames) {
      this.supportedTypeNames.addAll(supportedTypeNames);
    }
    this.name = name;
    this.isOptional = isOptional;
    this.isReference = isReference;
    this.descRef = descRef;
    this.defaultValueRef = defaultValueRef;
  }

  /**
   * The hash depends only on the supported types, so it changes whenever addSupportedTypes or
   * merge adds a type.
   */
  @Override
  public int hashCode() {
    return supportedTypes.hashCode();
  }

  @Override
  public String toString() {
    return name + ":" + supportedTypes.toString();
  }

  /**
   * Merges another param info into this one: adds its supported types and fills in
   * the name, flags and references that are not yet set here.
   *
   * @param another the param info to merge in
   * @return this param info
   */
  public BasicParamInfo merge(ParamInfo another) {
    // The types are added before the name check, so a name conflict throws with them already
    // added. On a read-only instance this throws IllegalStateException before anything changes.
    addSupportedTypes(another.getSupportedTargets());
    // A name from another may only fill an unset name; two non-null names throw even when they are
    // equal.
    if (null != another.getName()) {
      if (name != null) {
        // TODO: Message
        throw new IllegalArgumentException("Trying to replace " + name + " with "
        + another.getName());
      }
      this.name = another.getName();
    }
    // Flags are copied only when unset here; the copied value may itself be null.
    if (null == isOptional && null != another) {
      setIsOptional(another.isOptional());
    }
    if (null == isReference && null != another) {
      setIsReference(another.isReference());
    }
    // Keep our own reference unless it is unset or the sentinel; otherwise take whatever another's
    // getter returns.
    descRef = null != descRef && NullRef != descRef ? descRef : another.getDescriptionRef();
    defaultValueRef = null != defaultValueRef && NullRef != defaultValueRef ? defaultValueRef :
              another.getDefaultValueRef();

    return this;
  }

  public BasicParamInfo addSupportedTypes(Set<Class<?>> supportedTypes) {
    assertNotReadOnly();
    if (null != supportedTypes) {
      this.supportedTypes.addAll(supportedTypes);
    }
    return this;
  }

  public BasicParamInfo addSupportedTypeNames(Set<String> supportedTypeNames) {
    assertNotReadOnly();
    if (null != supportedTypeNames) {
      this.supportedTypeNames.addAll(supportedTypeNames);
    }
    return this;
  }

  @Override
  public Set<Class<?>> getSupportedTargets() {
    // Read-only view: callers cannot add through it, but later additions here still show in it.
    return Collections.unmodifiableSet(supportedTypes);
  }

  public void setName(String name) {
    assertNotReadOnly();
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Class<?> getType() {
    return type;
  }

  @Override
  public String getTypeName() {
    return typeName;
  }

  @Override
  public Type getGenericType() {
    return genericType;
  }

  @Override
  public Set<String> getSupportedTypeNames() {
    return Collections.unmodifiableSet(supportedTypeNames);
  }

  /**
   * Sets whether the parameter is optional.
   *
   * @param optional True means the input of this parameters could be empty
   * @return The param info
   */
  public BasicParamInfo setIsOptional(Boolean optional) {
    assertNotReadOnly();
    this.isOptional = optional;
    return this;
  }

  /**
   * Sets whether the parameter is reference data.
   *
   * @param reference boolean stating if this is reference data.
   * @return The param info
   */
  public BasicParamInfo setIsReference(Boolean reference) {
    assertNotReadOnly();
    this.isReference = reference;
    return this;
  }

  @Override
  public Boolean isOptional() {
    return this.isOptional;
  }

  @Override
  public Boolean isReference() {
    return isReference;
  }


  /**
   * Set description Ref
   *
   * @param descRef the description reference
   * @return The param info
   */
  public BasicParamInfo setDescriptionRef(Reference<String> descRef) {
    assertNotReadOnly();
    this.descRef = descRef;
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Reference<String> getDescriptionRef() {
    // Never returns null; an unset description gives the shared sentinel.
    return descRef == null ? ((Reference<String>) NullRef) : descRef;
  }

  /**
   * Set Default Value Ref
   *
   * @param defaultValueRef the default value reference
   * @return The param info
   */
  public BasicParamInfo setDefaultValueRef(Reference<Object> defaultValueRef) {
    assertNotReadOnly();
    this.defaultValueRef = defaultValueRef;
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Reference<Object> getDefaultValueRef() {
    return defaultValueRef == null ? ((Reference<Object>) NullRef) : defaultValueRef;
  }

  @Override
  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public void setReadOnly() {
    // One-way switch with no reset; afterwards every setter and add method throws
    // IllegalStateException.
    readOnly = true;
  }

  /**
   * Every mutator calls this first.
   */
  void assertNotReadOnly() {
    if (isReadOnly()) {
      // TODO: Message
      throw new IllegalStateException();
    }
  }


}
