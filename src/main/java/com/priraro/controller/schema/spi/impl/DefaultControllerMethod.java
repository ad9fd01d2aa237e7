/*
 * A mutable description of one controller method: its names, description and return type, plus its
 * HTTP method, path, parameters, media types and allowed roles. The constructor fixes the identity
 * and return-type fields. Package-private setters, and the produces and consumes adders, fill in
 * the routing details afterwards. Public getters expose the result through ControllerMethod, and
 * instances sort by name.
 */
package com.priraro.controller.schema.spi.impl;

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

public class DefaultControllerMethod implements ControllerMethod, Comparable<ControllerMethod> {

    private final String name;
    private final String originalName;
    private final String description;
    private final String returnTypeName;
    private final Type genericReturnType;
    private final Class<?> returnClass;
    /**
     * Not final, because setRolesAllowed can replace it; null is kept as-is and means no role set
     * was given.
     */
    private Set<String> rolesAllowed;
    private ControllerMethod.METHOD method;
    private String path;
    /**
     * Starts empty and has no adder here, so entries arrive only through the list that
     * getParameters returns.
     */
    private List<ControllerParam> controllerParams = new ArrayList<ControllerParam>();
    /**
     * Hash sets merge duplicate media types and keep no insertion order.
     */
    private final Set<String> consumes = new HashSet<String>();
    private final Set<String> produces = new HashSet<String>();

    public DefaultControllerMethod(String name, String originalName, String description, String returnType, Class<?> returnClass,
                                   Type genericReturnType, Set<String> rolesAllowed) {
        this.name = name;
        this.originalName = originalName;
        this.description = description;
        this.returnTypeName = returnType;
        this.returnClass =  returnClass;
        this.genericReturnType = genericReturnType;
        this.rolesAllowed = rolesAllowed;
    }

    /**
     * Copies into a LinkedHashSet, so later changes to the caller's collection do not reach this
     * object and the incoming iteration order is kept. The constructor, by contrast, stores the
     * set it is given.
     */
    public synchronized void setRolesAllowed(Collection<String> rolesAllowed){
        if (null != rolesAllowed){
            this.rolesAllowed = new LinkedHashSet<String>(rolesAllowed);
        } else {
            this.rolesAllowed = null;
        }
    }

    @Override
    public String toString() {
        return name;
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
    public String getPath() {
        return path;
    }

    @Override
    public String getHttpRequestTemplate() {
        // No template is built here; the result is null in every case.
        return null;
    }

    @Override
    public ControllerMethod.METHOD getMethod() {
        return method;
    }

    @Override
    public List<ControllerParam> getParameters() {
        // Returns the backing list itself, so a caller's additions or removals change this
        // method's parameters.
        return controllerParams;
    }

    @Override
    public String getReturnType() {
        return returnTypeName;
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
        // Returns the live set, so callers can change it as well as the produces adder.
        return produces;
    }

    @Override
    public Set<String> getConsumes() {
        return consumes;
    }

    @Override
    public Set<String> getRolesAllowed(){
        // Wraps the set in a read-only view instead of copying it, so later replacement through
        // setRolesAllowed is not reflected in a view already handed out, but changes to the
        // original set are.
        return null == rolesAllowed ? null : Collections.unmodifiableSet(rolesAllowed);
    }

    @Override
    public String getDescription() {
        return description;
    }

    void setMethod(ControllerMethod.METHOD method) {
        this.method = method;
    }

    void setPath(String path) {
        this.path = path;
    }

    /**
     * Adds to the existing set rather than replacing it; a null collection makes addAll throw
     * NullPointerException.
     */
    void produces(Collection<String> mediaTypes) {
        this.produces.addAll(mediaTypes);
    }

    void consumes(Collection<String> mediaTypes) {
        this.consumes.addAll(mediaTypes);
    }

    @Override
    public int compareTo(ControllerMethod o) {
        // Ordering is by name alone, so two methods with equal names compare as 0. A null name on
        // either side throws NullPointerException.
        return name.compareTo(o.getName());
    }

}
