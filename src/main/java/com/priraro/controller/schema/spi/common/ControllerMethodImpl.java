/*
 * Holds one method of a controller schema and builds it through a nested Builder that can be
 * attached to a schema builder. A method builder comes from ControllerSchemaImpl.Builder.method()
 * or from getBuilder(). Its param() opens a ControllerParamImpl.Builder, whose build() appends the
 * parameter here and returns this builder. This builder's build() then validates the method,
 * appends it to the schema builder and returns that builder, so calls chain from schema to method
 * to param and back. Getters fill in defaults for path, HTTP method and return type, and equality
 * and hashing use only the name and the ordered parameter list.
 */
package com.priraro.controller.schema.spi.common;

import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Basic controller method instance of {@link ControllerMethod}.
 */
public class ControllerMethodImpl implements ControllerMethod, Comparable<ControllerMethod> {
  private String name;
  private String originalName;
  private String description;
  private String path;
  /**
   * getParameters reports parameters in the order in which their builders' build() calls ran.
   */
  private final List<ControllerParam> params = new ArrayList<ControllerParam>();
  private String returnType;
  private String httpRequestTemplate;
  private Type genericReturnType;
  private Class<?> returnClass;
  private METHOD method;
  /**
   * Stays null until a role is added, so getRolesAllowed can tell no roles given (null) apart from
   * an empty collection having been passed (empty set).
   */
  protected Set<String> rolesAllowed;

  /**
   * Hash sets: adding the same media type twice keeps one entry, and iteration order does not
   * follow insertion order.
   */
  private final Set<String> consumes = new HashSet<String>();
  private final Set<String> produces = new HashSet<String>();

  /**
   * Instances come only from the Builder, which writes these fields directly.
   */
  private ControllerMethodImpl() {
  }

  /**
   * Used by the builders of the different controller objects.
   *
   * @param controllerSchemaBuilder Controller Schema Builder
   * @return Controller Method Builder
   */
  public static Builder getBuilder(ControllerSchemaImpl.Builder controllerSchemaBuilder) {
    return new Builder(controllerSchemaBuilder);
  }

  /**
   * Get a method builder that is not attached to a schema builder.
   *
   * @return Controller Method Builder
   */
  public static Builder getBuilder() {
    // With no schema builder attached, build() adds nothing and returns null, so the built method
    // has to be taken from buildMethod().
    return new Builder(null);
  }

  /**
   * Step-based builder for the Controller Method class.
   *
   */
  public static class Builder {
    /**
     * Each builder wraps exactly one instance and its setters change it in place, so the object
     * returned by buildMethod() still changes if this builder is used afterwards.
     */
    private final ControllerMethodImpl toBuild;
    private final ControllerSchemaImpl.Builder controllerSchemaBuilder;

    Builder(ControllerSchemaImpl.Builder controllerSchemaBuilder) {
      this.controllerSchemaBuilder = controllerSchemaBuilder;
      toBuild = new ControllerMethodImpl();
    }

    public Builder name(String name) {
      toBuild.name = name;
      return this;
    }

    public Builder originalName(String originalName) {
      toBuild.originalName = originalName;
      return this;
    }
    public Builder path(String path) {
      toBuild.path = path;
      return this;
    }

    public Builder description(String description) {
      toBuild.description = description;
      return this;
    }

    public Builder method(METHOD method) {
      toBuild.method = method;
      return this;
    }

    public Builder returnType(String returnType) {
      toBuild.returnType = returnType;
      return this;
    }

    public Builder httpRequestTemplate(String template) {
      toBuild.httpRequestTemplate = template;
      return this;
    }

    public Builder genericReturnType(Type genericReturnType) {
      toBuild.genericReturnType = genericReturnType;
      return this;
    }

    public Builder returnClass(Class<?> returnClass) {
      toBuild.returnClass = returnClass;
      return this;
    }

    public Builder produces(String mediaType) {
      toBuild.produces.add(mediaType);
      return this;
    }

    public Builder rolesAllowed(Collection<String> rolesAllowed) {
      // Created lazily as a LinkedHashSet, so roles keep first-insertion order and duplicates
      // collapse; the collection passed in must be non-null, because addAll throws
      // NullPointerException on null.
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

    public Builder consumes(String mediaType) {
      toBuild.consumes.add(mediaType);
      return this;
    }

    public Builder produces(Collection<String> mediaTypes) {
      toBuild.produces.addAll(mediaTypes);
      return this;
    }

    public Builder consumes(Collection<String> mediaTypes) {
      toBuild.consumes.addAll(mediaTypes);
      return this;
    }

    /**
     * The returned param builder's build() hands the parameter back through addParam and returns
     * this builder for further chaining.
     */
    public ControllerParamImpl.Builder param() {
      return new ControllerParamImpl.Builder(this);
    }

    /**
     * Validation runs here rather than in the setters, so fields can be set in any order; a
     * missing name throws IllegalStateException.
     */
    public ControllerMethod buildMethod() {
      toBuild.validate();
      return toBuild;
    }

    /**
     * Build the ControllerMethod from the Builder flow and add it to the
     * schema builder, if any. This validates the method.
     *
     * @return the schema builder this method builder belongs to, or null
     */
    public ControllerSchemaImpl.Builder build() {
      // Each call validates the same instance and appends it again, so build() is called once per
      // method.
      if (null != controllerSchemaBuilder) {
        controllerSchemaBuilder.addMethod(buildMethod());
      }
      return controllerSchemaBuilder;
    }
    public void addParam(ControllerParamImpl param) {
      toBuild.params.add(param);
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getOriginalName() {
    return originalName;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getHttpRequestTemplate() {
    return httpRequestTemplate;
  }

  @Override
  public String getPath() {
    // A method named "find" with no path set reports the path "find".
    return path == null ? name : path;
  }

  @Override
  public METHOD getMethod() {
    return (method == null) ? METHOD.POST : method;
  }

  @Override
  public List<ControllerParam> getParameters() {
    // Read-only view over the live list, so parameters added later through the builder still
    // appear.
    return Collections.unmodifiableList(params);
  }

  @Override
  public String getReturnType() {
    // A null return type is reported as the string "void".
    return (returnType == null) ? "void" : returnType;
  }

  @Override
  public Class<?> getReturnClass() {
    return returnClass;
  }

  @Override
  public Type getGenericReturnType() {
    return genericReturnType;
  }

  @Override
  public Set<String> getProduces() {
    return produces;
  }

  @Override
  public Set<String> getConsumes() {
    return consumes;
  }

  @Override
  public Set<String> getRolesAllowed() {
    // Null when no role was ever added; otherwise a read-only view of the insertion-ordered set.
    return (null == rolesAllowed) ? null : Collections.unmodifiableSet(rolesAllowed);
  }

  /**
   * Validate the values are passed into the builder as needed.
   * Otherwise throw exceptions enumerating what is missing.
   */
  void validate() {
    // Name is the only required field; every other field has a getter default or may be null.
    if (name == null) {
      throw new IllegalStateException("Name may not be null");
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    // Parameter hashes are folded in order, so the same parameters in a different order hash
    // differently, which matches the positional comparison in equals.
    for (ControllerParam param : params) {
      result = prime * result + param.hashCode();
    }
    return result;
  }

  @SuppressWarnings("RedundantIfStatement")
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ControllerMethodImpl other = (ControllerMethodImpl) obj;
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    // The size check comes first so that the positional loop below cannot index past the end of
    // the other list.
    if (other.params.size() != params.size()) {
      return false;
    }
    for (int pos = 0; pos < params.size(); pos++) {
      if (!params.get(pos).equals(other.params.get(pos))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    return "ControllerMethodImpl [name=" + name + ", path=" + path + ", returnType=" + returnClass + ", params=" + params + "]";
  }

  @Override
  public int compareTo(ControllerMethod o) {
    // Orders by name only and relies on validate() having ensured a non-null name; two methods
    // with the same name but different parameters compare as 0, while equals returns false for
    // them.
    return name.compareTo(o.getName());

  }


}
