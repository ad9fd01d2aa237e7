package com.priraro.model.api.relations;

import com.priraro.model.api.Resource;

public interface RelationshipDefinition {

    String getName();
    String getFromType();
    Class<? extends Resource> getFromEntityClass();
    String getToType();
    Class<? extends Resource> getToEntityClass();
    // A relationship is an OneToMany relationship if ownership is set to true.
    boolean isOwnership();
    // The name of the property that is used to indicate how a relationship is expanded
    // This value must match the name of one of the properties of the object.
    // This property must contain a list of Ids in the case when ownership is true.
    String getFrom();
    boolean isFromOwnership();
    /**
     * Independent of isOwnership; the two flags are separate properties.
     */
    boolean isMultiValued();
}
