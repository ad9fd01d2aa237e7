/*
 * Holds a whole controller's schema: the interface class name, descriptive fields, roles,
 * supported type names and the list of methods. The nested Builder changes a single instance in
 * place. Its method() opens a ControllerMethodImpl.Builder, whose build() appends the finished
 * method through addMethod and returns to this builder. build() then checks that an interface
 * class name is set before handing the schema out. Equality and hashing rest only on the interface
 * class name, so two schemas for the same interface compare equal whatever their methods.
 */
package com.priraro.controller.schema.spi.common;

import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerSchema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Basic Schema for the entire controller.
 *
 * @see ControllerMethodImpl
 * @see ControllerParamImpl
 */
public class ControllerSchemaImpl implements ControllerSchema {
  private String interfaceClassName;

  protected String description;

  protected String namespace;
  protected String feature;

  /**
   * Null until a role is added, so getRolesAllowed reports null when no roles were given.
   */
  protected Set<String> rolesAllowed;

  private final List<String> supportedTypes = new ArrayList<String>();
  protected final List<ControllerMethod> methods = new ArrayList<ControllerMethod>();

  protected ControllerSchemaImpl() {
  }

  /**
   * The entries of the given list are copied into this instance's own list, so later changes to
   * the caller's list are not seen; a null list leaves the supported types empty.
   */
  protected ControllerSchemaImpl(String interfaceClassName, List<String> supportedTypes) {
    this.interfaceClassName = interfaceClassName;
    if (null != supportedTypes) {
      this.supportedTypes.addAll(supportedTypes);
    }
  }

  @Override
  public String getInterfaceClassName() {
    return interfaceClassName;
  }

  @Override
  public List<String> getSupportedTypes() {
    // Read-only view of the live list, so entries added later with supportedType still appear.
    return Collections.unmodifiableList(supportedTypes);
  }

  @Override
  public List<ControllerMethod> getMethods() {
    return Collections.unmodifiableList(methods);
  }

  @Override
  public Set<String> getRolesAllowed() {
    return (null == rolesAllowed) ? null : Collections.unmodifiableSet(rolesAllowed);
  }

  /**
   * Use the Builder to create a new instance of a controller schema.
   *
   * @return A new instance of the Schema Object Builder.
   */
  public static Builder getBuilder() {
    return new Builder();
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getNamespace() {
    return namespace;
  }

  @Override
  public String getFeature() {
    return feature;
  }

  /**
   * Builder for a controller schema.
   */
  public static class Builder {
    private final ControllerSchemaImpl toBuild;

    public Builder() {
      toBuild = new ControllerSchemaImpl();
    }

    public Builder interfaceClassName(String className) {
      toBuild.interfaceClassName = className;
      return this;
    }

    public Builder description(String val) {
      toBuild.description = val;
      return this;
    }

    public Builder namespace(String val) {
      // Empty strings are stored as null, so getNamespace reports null for both "" and null;
      // feature below follows the same rule.
      toBuild.namespace = (val == null || val.isEmpty()) ? null : val;
      return this;
    }

    public Builder feature(String val) {
      toBuild.feature = (val == null || val.isEmpty()) ? null : val;
      return this;
    }

    public Builder rolesAllowed(Collection<String> rolesAllowed) {
      // Created lazily as a LinkedHashSet, so insertion order is kept and duplicates collapse;
      // passing a null collection throws NullPointerException from addAll.
      if (null == toBuild.rolesAllowed) {
        toBuild.rolesAllowed = new LinkedHashSet<String>();
      }
      toBuild.rolesAllowed.addAll(rolesAllowed);
      return this;
    }

    public Builder roleAllowed(String roleAllowed) {
      if (null == toBuild.rolesAllowed) {
        toBuild.rolesAllowed = new LinkedHashSet<String>();
      }
      toBuild.rolesAllowed.add(roleAllowed);
      return this;
    }

    /**
     * Each call starts a new method builder bound to this schema builder; the method is only added
     * here once that builder's build() runs.
     */
    public ControllerMethodImpl.Builder method() {
      return ControllerMethodImpl.getBuilder(this);
    }

    /**
     * Build the Controller Schema from the Builder flow.
     * This is important to call in order to validate the object.
     *
     * @return The new controller schema.
     */
    public ControllerSchema build() {
      // Throws IllegalStateException when no interface class name was set, and returns the same
      // instance on repeated calls.
      toBuild.validate();
      return toBuild;
    }

    /**
     * Unlike the other setters, supportedType and addMethod return nothing, so a call to either
     * ends a chain.
     */
    public void supportedType(String type) {
      toBuild.supportedTypes.add(type);
    }

    public void addMethod(ControllerMethod method) {
      toBuild.methods.add(method);
    }
  }

  /**
   * Check for missing required fields for a controller schema.
   */
  void validate() {
    if (interfaceClassName == null) {
      throw new IllegalStateException("interfaceClassName may not be null");
    }
  }

  @Override
  public int hashCode() {
    // Needs a non-null interfaceClassName, which build() guarantees for built schemas.
    return interfaceClassName.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Accepts subclasses of ControllerSchemaImpl, so a subclass instance with the same interface
    // class name equals a plain one.
    if (!ControllerSchemaImpl.class.isAssignableFrom(obj.getClass())) {
      return false;
    }
    ControllerSchemaImpl other = (ControllerSchemaImpl) obj;
    if (interfaceClassName == null && other.interfaceClassName != null) {
      return false;
    }
    assert (interfaceClassName != null);
    return interfaceClassName.equals(other.interfaceClassName);
  }

  @Override
  public String toString() {
    // Lists the methods through each method's own toString.
    return "ControllerSchema [interfaceClassName=" + interfaceClassName + "]; methods=" + getMethods();
  }

}
