/*
 * Schema of named relationship definitions for one entity type, with entity class, service, type
 * and a dynamic flag fixed at construction. Builder gathers fields and definitions, then build
 * passes its own map object to the private constructor, so the schema and builder share that map.
 * The built schema can take further definitions as an appender, resolving same-name conflicts by
 * the target entity class; conflicts are reported through a lazily loaded message set.
 */
package com.priraro.model.api.common;

import com.priraro.common.Utils;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.model.api.relations.RelationshipDefinition;
import com.priraro.model.api.relations.RelationshipDefinitionBuilder;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.api.relations.RelationshipSchemaAppender;
import com.priraro.model.api.relations.RelationshipSchemaBuilder;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;

public class BasicRelationshipSchema implements RelationshipSchema, RelationshipSchemaAppender, Serializable
  {

  /**
   * Holder class: the JVM loads the message set only when a conflicting definition is first
   * logged.
   */
  private static class LAZY {

    static final LogMessages msgs = PlatformLogMessages.get( LogMessages.class );
  }

  /**
   * The constructor overwrites this with the builder's map.
   */
  private Map<String, RelationshipDefinition> relationships = new HashMap<String, RelationshipDefinition>();

  private final String entityClass;
  private final String service;
  private final String type;
  private final boolean dynamic;

  private BasicRelationshipSchema( Builder builder ) {
    entityClass = builder.entityClass;
    service = builder.service;
    type = builder.type;
    dynamic = builder.dynamic;
    relationships = builder.relationships;
  }

  @Override
  public int hashCode() {
    String name = getType();
    // Type alone is hashed, consistent with equals, which also requires equal types; null hashes
    // to 0.
    return (null == name) ? 0 : name.hashCode();
  }

  @Override
  public String toString() {
    return "realtionshipsSchema:" + type;
  }

  @Override
  public boolean equals( final Object obj ) {
    if( false == RelationshipSchema.class.isInstance( obj ) ) {
      return false;
    }

    RelationshipSchema schema = RelationshipSchema.class.cast( obj );
    // Compares against any RelationshipSchema by type and the full relation map; entity class,
    // service and dynamic are not compared.
    return Utils.eq( getType(), schema.getType() )
           &&
           Utils.eq( getRelationMap(), schema.getRelationMap() );
  }

  @Override
  public String getEntityClass() {
    return entityClass;
  }

  @XmlAttribute( name = "service" )
  @Override
  public String getService() {
    return service;
  }

  @XmlAttribute( name = "type" )
  @Override
  public String getType() {
    return type;
  }

  @XmlAttribute( name = "dynamic" )
  @Override
  public boolean isDynamic() {
    return dynamic;
  }

  @Override
  public RelationshipDefinition getRelationshipDefinition( String relationshipName ) {
    return relationships.get( relationshipName );
  }

  @Override
  public Map<String, RelationshipDefinition> getRelationMap() {
    // Read-only view over the live map, so definitions added later through addDefintion appear in
    // it.
    return Collections.unmodifiableMap( relationships );
  }

  public static class Builder implements RelationshipSchemaBuilder
  {
    private String entityClass;
    private String service;
    private String type;
    private boolean dynamic = true;
    private Map<String, RelationshipDefinition> relationships = new HashMap<String, RelationshipDefinition>();

    public Builder() { }

    @Override
    public RelationshipSchemaBuilder entityClass( String className ) {
      this.entityClass = className;
      return this;
    }

    @Override
    public RelationshipSchemaBuilder collection( String service ) {
      this.service = service;
      return this;
    }

    @Override
    public RelationshipSchemaBuilder type( String type ) {
      this.type = type;
      return this;
    }

    @Override
    public RelationshipSchemaBuilder dynamic( boolean value ) {
      this.dynamic = value;
      return this;
    }

    @Override
    public RelationshipDefinitionBuilder getDefinitionBuilder()
    {
      return new RelationshipDefinitionImpl.Builder( this );
    }

    @Override
    public void addDefintion( RelationshipDefinition relationshipDefinition )
    {
      // Last write wins: a second definition with the same name silently replaces the first,
      // unlike the schema's own addDefintion.
      relationships.put( relationshipDefinition.getName(), relationshipDefinition );
    }

    @Override
    public RelationshipSchema build()
    {
      // Later addDefintion calls on this builder still reach the built schema, since both hold the
      // same map.
      return new BasicRelationshipSchema( this );
    }
  }

  @Override
  public RelationshipDefinitionBuilder getDefinitionBuilder() {
    return new RelationshipDefinitionImpl.Builder( this );
  }


  @Override public void addDefintion( RelationshipDefinition relationshipDefinition ) {

    RelationshipDefinition existing = relationships.get( relationshipDefinition.getName());
    // Equal duplicates and new names are simply stored. Example: existing points to Dog, new to
    // Animal with Animal.isAssignableFrom(Dog) true, so the new one replaces it and an override is
    // logged; the reverse keeps Dog and logs the new one as ignored. The same target class also
    // counts as replaceable.
    if(existing != null && !relationshipDefinition.equals( existing )) {
      if(relationshipDefinition.getToEntityClass().isAssignableFrom( existing.getToEntityClass())) {
          // the new one refers to an entity that is a parent class of the existing one,
          // so it overrides the existing definition
        relationships.put( relationshipDefinition.getName(), relationshipDefinition );
        LAZY.msgs.duplicateRelationshipOverridden( existing, relationshipDefinition );
      } else {
        LAZY.msgs.duplicateRelationshipIgnored( existing, relationshipDefinition );
      }
    } else {
      relationships.put( relationshipDefinition.getName(), relationshipDefinition );
    }
  }
}
