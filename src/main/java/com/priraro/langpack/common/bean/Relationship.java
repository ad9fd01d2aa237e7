package com.priraro.langpack.common.bean;

import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.Inflector;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LocalTypeInfo;
import com.priraro.model.api.relations.RelationshipDefinition;

import java.util.Set;

/**
 * Relationship contains the metadata information regarding by a ResourceNode
 */
public class Relationship {

    /**
     * Local variable to store name info
     */
    private String name;

    /**
     * The name exactly as given, before keyword fixing and camel-casing.
     */
    private String originalName;
    /**
     * Local variable to store target entity class
     */
    private Class<?> toEntityClass;

    /**
     * Local variable to store relationship ownership info
     */
    private boolean isOwnership;

    /**
     * Local variable to mark this relationship is 1:1 or 1:n
     */
    private boolean isMultiValued;

    /**
     * True when either keyword fixing or camel-casing altered the name.
     */
    private boolean isNameChanged;
    /**
     * typeMapper Helper to get the type information associated with a given
     * node
     */
    protected AbstractTypeMapper typeMapper;

    /**
     * LangValidator contains all the language restriction information on
     * resources and type
     */
    protected LangValidator langValidator;

    protected String entityName;

    /**
     * One instance is shared by all relationships and is used only by getInstanceName.
     */
    private static Inflector inflector = new Inflector();

    /**
     * Constructor for building a Relationship
     *
     * @param typeMapper      Local parameter typeMapper
     * @param relationshipDef RelationshipDefinition from relationship schema
     */
    public Relationship(AbstractTypeMapper typeMapper,
                        RelationshipDefinition relationshipDef,
                        LangValidator langValidator,
                        String entityName) {
        this(relationshipDef.getName(),
                relationshipDef.getToEntityClass(),
                relationshipDef.isOwnership(),
                relationshipDef.isMultiValued(),
                typeMapper,
                langValidator, entityName);
    }

    public Relationship(String originalName, Class<?> toEntityClass, boolean isOwnership,
                        boolean isMultiValued, AbstractTypeMapper typeMapper, LangValidator langValidator, String entityName) {
        this.toEntityClass = toEntityClass;
        this.isOwnership = isOwnership;
        this.isMultiValued = isMultiValued;
        this.typeMapper = typeMapper;
        this.langValidator = langValidator;
        this.originalName = originalName;
        this.entityName = entityName;
        // Order matters: keyword fixing runs on the raw name, and its result is then camel-cased.
        // A name that becomes a keyword only after camel-casing is not passed through fixName.
        if (langValidator.isKeyword(originalName)) {
            name = langValidator.fixName(originalName);
            isNameChanged = true;
        } else {
            name = originalName;
        }
        String nomalizedName = LangPackUtils.toCamelName(name);
        // name is only replaced, and the flag only set, when camel-casing actually changes the
        // text.
        if (!nomalizedName.equals(name)) {
            isNameChanged = true;
            name = nomalizedName;
        }
    }

    /**
     * Get the decoration for the relationship type.
     *
     * @return decoration type name
     */
    public String getDecoration() {
        return langValidator.getDecoration(getShortTypeName());
    }

    /**
     * Retrieve name info
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Get the original name
     *
     * @return the original name
     */
    public String getOriginalName() {
        return originalName;
    }

    /**
     * IsNameChanged return true if original relationship name is different from
     * the normalized name
     */
    public boolean isNameChanged() {
        return isNameChanged;
    }

    /**
     * Retrieve name info
     *
     * @return String
     */
    public String getNormalizedName() {
        return name;
    }

    /**
     * Return the short type name for the relationship type. If the relationship
     * is multi-valued, return the list type name.
     *
     * @return type name
     */
    public String getShortTypeName() {

        LocalTypeInfo typeInfo;
        if (isMultiValued) {
            // A multi-valued relationship maps to a list type looked up by the element's simple
            // class name. A single-valued one maps to the class itself. Both return null when the
            // mapper has no type info.
            typeInfo = typeMapper.getListType(getActualClass().getSimpleName());
        } else {
            typeInfo = typeMapper.getLocalType(getActualClass(), null, false);
        }
        return (typeInfo != null) ? typeInfo.getName() : null;
    }

    /**
     * Get the imports required for the target type of the relationship.
     *
     * @return imports
     */
    public Set<String> getImport() {

        // Imports always come from the element class, never from the list type, even for
        // multi-valued relationships.
        LocalTypeInfo typeInfo = typeMapper.getLocalType(getActualClass(), null, false);
        return (typeInfo != null) ? typeInfo.getImportStatements() : null;
    }

    /**
     * Retrieve type name.
     *
     * @return String
     */
    public String getFullTypeName() {
        return getShortTypeName();
    }

    /**
     * Get the actual class of the relationship.
     *
     * @return Class
     */
    public Class<?> getActualClass() {
        return toEntityClass;
    }

    public String getSimpleToClass() {
        String result = null;
        LocalTypeInfo typeInfo = typeMapper.getLocalType(this.toEntityClass,
                null, false);
        if (null != typeInfo) {
            result = typeInfo.getSimpleTypeName();
        }
        return result;
    }

    /**
     * Decide if this relationship is owner of a bi-directional relationship
     *
     * @return isOwnerShip
     */
    public boolean isOwnership() {
        return isOwnership;
    }

    /**
     * To decide if a relationship is multi-valued.
     *
     * @return of a relationship is multiValued
     */
    public boolean isMultiValued() {
        return isMultiValued;
    }

    /**
     * Return the typical individual instance name for the relationship type.
     *
     * @return instance name
     */
    public String getInstanceName() {
        // A single-valued relationship returns its name unchanged. A multi-valued one singularizes
        // the normalized name.
        if (!isMultiValued()) {
            return getName();
        }
        return inflector.singularize(getNormalizedName());
    }

    /**
     * Retrieve Text definition of this Relationship
     *
     * @return String
     */
    @Override
    public String toString() {

        // toEntityClass must be non-null here.
        StringBuilder sb = new StringBuilder("Relationship : ");
        sb
                .append("name - ").append(name)
                .append(", toEntityClass - ").append(toEntityClass.getName())
                .append(", isOwnership - ").append(isOwnership)
                .append(", isMultiValued - ").append(isMultiValued);
        return sb.toString();
    }
}
