/*
 * Describes one parameter of a controller method and builds it through a Builder tied to the
 * owning method builder. Setters write straight into a single instance. build() validates that
 * instance, appends it to the method builder's parameter list and returns that method builder for
 * chaining. Getters fill in a PLAIN style and the String class name when those are unset, and
 * equality and hashing look only at the name and the type string.
 */
package com.priraro.controller.schema.spi.common;

import com.priraro.controller.schema.spi.ControllerParam;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * Basic controller param instance of {@link ControllerParam}.
 */
public class ControllerParamImpl implements ControllerParam {
  private String name;
  private Set<Class<?>> supportedTypes;
  private Set<String> supportedTypeNames;
  private STYLE style;
  private String type;
  private Type genericType;
  private boolean optional;

  private ControllerParamImpl() {
  }
  
  static Builder getBuilder(ControllerMethodImpl.Builder controllerMethodBuilder) {
    return new Builder(controllerMethodBuilder);
  }

  /**
   * Builder for {@link ControllerParamImpl}.
   */
  public static class Builder {
    private final ControllerMethodImpl.Builder controllerMethodBuilder;
    private final ControllerParamImpl toBuild;

    Builder(ControllerMethodImpl.Builder controllerMethodBuilder) {
      this.controllerMethodBuilder = controllerMethodBuilder;
      toBuild = new ControllerParamImpl();
    }

    public Builder name(String name) {
      toBuild.name = name;
      return this;
    }

    public Builder supportedTypes(Set<Class<?>> supportedTypes) {
      // Null and empty input both store null, so getSupportedTypes never returns an empty set; a
      // non-empty set is kept by reference.
      if (supportedTypes == null || supportedTypes.size() == 0) {
        toBuild.supportedTypes = null;
      } else {
        toBuild.supportedTypes = supportedTypes;
      }
      return this;
    }

    public Builder supportedTypeName(String supportedTypeName) {
      // Created on first use, so getSupportedTypeNames returns null if this method was never
      // called.
      if (toBuild.supportedTypeNames == null) {
        toBuild.supportedTypeNames = new HashSet<String>();
      }
      toBuild.supportedTypeNames.add(supportedTypeName);
      return this;
    }

    public Builder type(String type) {
      toBuild.type = type;
      return this;
    }

    /**
     * Overload of the String form: a java.lang.reflect.Type argument sets genericType and a String
     * sets type, and a parameter may carry both.
     */
    public Builder type(Type genericType) {
      toBuild.genericType = genericType;
      return this;
    }

    public Builder style(STYLE style) {
      toBuild.style = style;
      return this;
    }

    /**
     * The value is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    public Builder optional(Boolean optional) {
      toBuild.optional = optional;
      return this;
    }

    public ControllerMethodImpl.Builder build() {
      // Validation throws before addParam runs, so an invalid parameter is never added to the
      // method.
      toBuild.validate();
      controllerMethodBuilder.addParam(toBuild);
      return controllerMethodBuilder;
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public STYLE getStyle() {
    return (style == null) ? STYLE.PLAIN : style;
  }

  @Override
  public String getType() {
    // A parameter built only from a generic type reports "java.lang.String" here, because type
    // stays null.
    return (type == null) ? String.class.getName() : type;
  }

  @Override
  public Type getGenericType() {
    return genericType;
  }

  @Override
  public Set<String> getSupportedTypeNames() {
    return supportedTypeNames;
  }

  @Override
  public Set<Class<?>> getSupportedTypes() {
    return supportedTypes;
  }

  @Override
  public boolean isOptional() {
    return optional;
  }

  private void validate() {
    // Name is required, and at least one of type and genericType must be set.
    if (name == null) {
      throw new IllegalStateException("Name may not be null");
    }
    if (type == null && genericType == null) {
      throw new IllegalStateException("Must provided either the type or genericType");
    } else if (type != null && genericType != null) {
      // Both the type and the generic type are set; accepted as is.
    }
  }

  @Override
  public String toString() {
    // Shows the generic type when one is present, otherwise the type string.
    return "ControllerParamImpl [name=" + name + ", type=" + (null != genericType ? genericType.toString() : type) + ", style= " + style  + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    // Only name and type feed the hash; genericType, style, optional and the supported types are
    // left out, matching equals.
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ControllerParamImpl other = (ControllerParamImpl) obj;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    // Two params named "id", one with type "int" and one with only a generic type (type null), are
    // unequal; two params that both have only generic types and share a name are equal whatever
    // those types are.
    if (type == null) {
      if (other.type != null)
        return false;
    } else if (!type.equals(other.type))
      return false;
    return true;
  }
}
