/*
 * Carries a target-language type as its name text, a set of import statements, an optional flag
 * and an attribute meta type, for code that renders types in a generated language pack. The
 * constructors fill different subsets of these fields, and the setters and the fluent metaType
 * method let callers adjust an instance after construction.
 */
package com.priraro.langpack.common;

import com.priraro.attributes.api.AttributeType;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Represent a type for multiple target languages: 
 * name, importStatement</p>
 */

public class LocalTypeInfo {

    private String name;
    private Set<String> importStatements = new HashSet<>();
    private boolean isOptional;
    private AttributeType.Type metaType;

    /**
     * Unlike the three-argument string form, this adds the import even when it is null, so
     * isGenerifiedComponent then reports true.
     */
    public LocalTypeInfo(String name, String importStatement) {
        this(name);
        this.importStatements.add(importStatement);
    }

    public LocalTypeInfo(String name, String importStatement, AttributeType.Type metaType) {
        this.metaType = metaType;
        this.name = name;
        if (null != importStatement) {
            this.importStatements.add(importStatement);
        }
    }

    public LocalTypeInfo(String name, Set<String> importStatements) {
        this(name, importStatements, null);
    }

    /**
     * Stores the given set itself rather than a copy, so a later addImport also changes the
     * caller's set.
     */
    public LocalTypeInfo(String name, Set<String> importStatements, AttributeType.Type metaType) {
        this(name);
        this.importStatements = importStatements;
        this.metaType = metaType;
    }

    public LocalTypeInfo(String name, boolean isOptional) {
        this(name);
        this.isOptional = isOptional;
    }

    public LocalTypeInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<String> getImportStatements() {
        return importStatements;
    }

    public void setImportStatement(Set<String> importStatements) {
        this.importStatements = importStatements;
    }

    public void addImport(String importStatement) {
        this.importStatements.add(importStatement);
    }

    public AttributeType.Type getMetaType() {
        return metaType;
    }

    public void setMetaType(AttributeType.Type metaType) {
        this.metaType = metaType;
    }

    public LocalTypeInfo metaType(AttributeType.Type metaType) {
        setMetaType(metaType);
        return this;
    }

    /**
     * True whenever at least one import statement is recorded, whatever its content.
     */
    public boolean isGenerifiedComponent() {
        return !this.importStatements.isEmpty();
    }

    public boolean isOptional() {
        return isOptional;
    }

    public void setIsOptional(boolean isOptional) {
        this.isOptional = isOptional;
    }

    /**
     * Cuts at the first space, then at a '<' after index 0, measured in the full name:
     * "List<String> x" gives "List" and "Foo bar" gives "Foo".
     */
    public String getSimpleTypeName() {
        String result;
        String typeStr = getName();
        int pos = typeStr.indexOf(" ");
        if (pos > 0) {
            result = typeStr.substring(0, pos);
        } else {
            result = typeStr;
        }
        pos = typeStr.indexOf("<");
        if (pos > 0) {
            result = typeStr.substring(0, pos);
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n LocalTypeInfo name : ")
                .append(name).append(", MetaType : ")
                .append(metaType).append("\n imports : ")
                .append(importStatements).append("\n");

        return sb.toString();
    }
}
