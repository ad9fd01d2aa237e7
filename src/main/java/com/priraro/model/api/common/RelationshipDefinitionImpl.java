/*
 * Holds one immutable description of a relationship between two resource classes: its name, source
 * and target classes, the node types derived from them, and its ownership, multiplicity and from
 * settings. Instances are made only through the nested Builder, whose setters each store one value
 * and return the builder for chaining. build() creates a definition, registers it with the
 * RelationshipSchemaAppender the builder was given, and returns that appender so more definitions
 * can follow. buildDefinition() returns the definition without registering it. Equality and
 * hashing compare names, node types and flags, not the classes themselves.
 */
package com.priraro.model.api.common;

import com.priraro.model.api.Resource;
import com.priraro.model.api.relations.RelationshipDefinition;
import com.priraro.model.api.relations.RelationshipDefinitionBuilder;
import com.priraro.model.api.relations.RelationshipSchemaAppender;

import java.io.Serializable;

public class RelationshipDefinitionImpl implements RelationshipDefinition,Serializable {

    private final String relationshipKey;
    private final String fromType;
    private final Class<? extends Resource> fromEntityClass;
    private final String toType;
    private final Class<? extends Resource> toEntityClass;
    private final boolean ownership;
    private final boolean multiValued;
    private String from = null;
    private final boolean fromOwnership; 
    
    /**
     * Copies the builder's current values, so later setter calls on the same builder do not change
     * this instance. The node types are resolved here from the classes, so fromEntityClass and
     * toEntityClass must be set before build() or buildDefinition() is called.
     */
    private RelationshipDefinitionImpl(Builder builder) {
        this.relationshipKey = builder.relationshipKey;
        this.fromEntityClass = builder.fromEntityClass;
        this.toEntityClass = builder.toEntityClass;
        this.fromType = EntityFactory.getNodeTypeForClass(fromEntityClass);
        this.toType = EntityFactory.getNodeTypeForClass(toEntityClass);
        this.ownership = builder.ownership;
        this.multiValued = builder.multiValued;
        this.from = builder.from;
        this.fromOwnership = builder.fromOwnership;
    }
    
    public static class Builder implements RelationshipDefinitionBuilder{
        /**
         * Target of build(): it receives every definition made through build() and is returned for
         * chaining.
         */
        RelationshipSchemaAppender schemaBuilder;
        private String relationshipKey;
        private Class<? extends Resource> fromEntityClass;
        private Class<? extends Resource> toEntityClass;
        /**
         * The flags default to false and from defaults to null when their setters are never
         * called; the name and the two classes have no default.
         */
        private boolean ownership = false;
        private boolean multiValued = false;
        private String from = null;
        private boolean fromOwnership = false;
        
        public Builder(RelationshipSchemaAppender schemaBuilder){
            this.schemaBuilder = schemaBuilder;
        }

        @Override
        public RelationshipDefinitionBuilder name(String value) {
            this.relationshipKey = value;
            return this;
        }

        @Override
        public RelationshipDefinitionBuilder fromEntityClass(Class<? extends Resource> value) {
            this.fromEntityClass = value;
            return this;
        }

        @Override
        public RelationshipDefinitionBuilder toEntityClass(Class<? extends Resource> value) {
            this.toEntityClass = value;
            return this;
        }

        @Override
        public RelationshipDefinitionBuilder ownership(boolean value) {
            this.ownership = value;
            return this;
        }
        
        @Override
        public RelationshipDefinitionBuilder multiValued(boolean value) {
            this.multiValued = value;
            return this;
        }

        @Override
        public RelationshipDefinitionBuilder from(String value) {
            this.from = value;
            return this;
        }
        
        @Override
        public RelationshipDefinitionBuilder fromOwnership(boolean value) {
            this.fromOwnership = value;
            return this;
        }

        /**
         * Each call constructs a fresh definition and appends it, so calling build twice on one
         * builder hands the appender two equal definitions.
         */
        @Override
        public RelationshipSchemaAppender build() {
            schemaBuilder.addDefintion(new RelationshipDefinitionImpl(this));
            return schemaBuilder;
        }

        /**
         * Same construction as build(), but the appender is left untouched, for callers that need
         * a definition on its own.
         */
        @Override
        public RelationshipDefinition buildDefinition() {
            return new RelationshipDefinitionImpl(this);
        }
        
        @Override
        public String toString() {
            return "Builder [schemaBuilder=" + schemaBuilder + ", relationshipKey=" + relationshipKey
                    + ", fromEntityClass=" + fromEntityClass + ", toEntityClass=" + toEntityClass + ", ownership="
                    + ownership + ", multiValued=" + multiValued + ", from=" + from + ", fromOwnership=" + fromOwnership
                    + "]";
        }

    }

    @Override
    public String getName() {
        return relationshipKey;
    }

    @Override
    public String getFromType() {
        return fromType;
    }

    @Override
    public String getToType() {
        return toType;
    }

    @Override
    public boolean isOwnership() {
        return ownership;
    }
     
	@Override
	public boolean isMultiValued() {
		return multiValued;
	}

	@Override
	public String getFrom() {
		return from;
	}

	@Override
	public Class<? extends Resource> getFromEntityClass() {
		return fromEntityClass;
	}

	@Override
	public Class<? extends Resource> getToEntityClass() {
		return toEntityClass;
	}
	
    @Override
    public boolean isFromOwnership() {
        return fromOwnership;
    }

    @Override
    public String toString() {
        return "RelationshipDefinitionImpl [relationshipKey=" + relationshipKey + ", fromType=" + fromType
                + ", fromEntityClass=" + fromEntityClass + ", toType=" + toType + ", toEntityClass=" + toEntityClass
                + ", ownership=" + ownership + ", multiValued=" + multiValued + ", from=" + from + ", fromOwnership="
                + fromOwnership + "]";
    }

    /**
     * Combines the same seven fields that equals compares in a 31-based polynomial, so equal
     * definitions always hash alike; like equals, it leaves out the entity classes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((from == null) ? 0 : from.hashCode());
        result = prime * result + ((fromType == null) ? 0 : fromType.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false; for example,
        // multiValued true adds 1231 at this step.
        result = prime * result + (multiValued ? 1231 : 1237);
        result = prime * result + (ownership ? 1231 : 1237);
        result = prime * result + (fromOwnership ? 1231 : 1237);
        result = prime * result + ((relationshipKey == null) ? 0 : relationshipKey.hashCode());
        result = prime * result + ((toType == null) ? 0 : toType.hashCode());
        return result;
    }

    /**
     * Two definitions are equal when name, from, fromType, toType and the three flags all match,
     * with null equal only to null. Definitions built from different classes that resolve to the
     * same node types therefore compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of any other class, even another
        // RelationshipDefinition, is never equal.
        if (getClass() != obj.getClass())
            return false;
        RelationshipDefinitionImpl other = (RelationshipDefinitionImpl) obj;
        if (from == null) {
            if (other.from != null)
                return false;
        } else if (!from.equals(other.from))
            return false;
        if (fromType == null) {
            if (other.fromType != null)
                return false;
        } else if (!fromType.equals(other.fromType))
            return false;
        if (multiValued != other.multiValued)
            return false;
        if (ownership != other.ownership)
            return false;
        if(fromOwnership != other.fromOwnership)
            return false;
        if (relationshipKey == null) {
            if (other.relationshipKey != null)
                return false;
        } else if (!relationshipKey.equals(other.relationshipKey))
            return false;
        if (toType == null) {
            if (other.toType != null)
                return false;
        } else if (!toType.equals(other.toType))
            return false;
        return true;
    }

	
}
