/*
 * Schema mapping attribute names to their attribute types, plus descriptive fields (entity class,
 * service, type, description) and two flags, exposed to JAXB through the annotations on its
 * getters. Instances are made only by the anonymous builder from builder(), which fills one
 * private instance field by field and returns that same instance from build. Readers get
 * unmodifiable views; the ranked view copies the entries into a TreeMap ordered by
 * RankingComparator. Equality depends on type and attribute map, while ordering prefers entity
 * class and falls back to type.
 */
package com.priraro.model.api.common;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.attributes.api.Data;
import com.priraro.attributes.common.AbstractCoreAttributeType;
import com.priraro.common.PicoUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "magnet-schema", namespace = "http://www.priraro.com/magnet/schema")
public class BasicAttributeSchema implements AttributeSchema,
                                             Comparable<AttributeSchema> {

  /**
   * A ConcurrentHashMap, which rejects null keys and values: a null attribute name or type fails
   * when added, and looking up a null name throws NullPointerException.
   */
  private ConcurrentHashMap<String, AttributeType<?>> schema = new ConcurrentHashMap<String, AttributeType<?>>();
  private String entityClass;     // The Java (or scripting language) class this schema represents
  private String service; // The collection this schema came from
  private String type; // The type that corresponds to the entityClass
  private boolean dynamic = true; // true if schema can grow via additional data added, else false.
  private String description; // Schema description (optional)
  /**
   * Set by the builder, either directly or automatically when an added type involves Data.
   */
  private boolean hasDataAttributes = false; // true if at least one underlying attribute is a Data type.

  private BasicAttributeSchema() {
    int debugMe = 1;
  }

  /**
   * @return A map that contains all of the attributes with their AttributeType's mapped by attribute name.
   */
  @Override
  public Map<String, AttributeType<?>> getSchemaMap() {
    // Read-only view backed by the live map, so later additions through the builder show through.
    return Collections.unmodifiableMap(schema);
  }

  /**
   * Return a ranked map (higher rank values first).
   *
   * @return A map that contains all of the attributes with their AttributeType's ranked on priority of ranking
   */
  @Override
  public Map<String, AttributeType<?>> getRankedSchemaMap() {
    // Snapshot, not a view: entries are copied once into a TreeMap. Example: with a ranked 5 and b
    // ranked 9, iteration yields b then a; with equal ranks, alphabetical order.
    Map<String, AttributeType<?>> sorted = new TreeMap<String, AttributeType<?>>(new RankingComparator());

    sorted.putAll(schema);
    return Collections.unmodifiableMap(sorted);
  }

  /**
   * Compares attribute names by looking up their types in the enclosing schema, so it only works
   * for names present there; a higher ranking sorts earlier.
   */
  private class RankingComparator implements Comparator {

    @Override
    public int compare( final Object o1, final Object o2 ) {
      AttributeType at1 = schema.get(o1);
      AttributeType at2 = schema.get(o2);

      if( at1.getRanking() < at2.getRanking() ) {
        return 1;
      }
      else if( at1.getRanking() > at2.getRanking() ) {
        return -1;
      }
      // equal ranks fall back to the name so no attribute is dropped
      return ((String) o1).compareTo((String) o2);
    }

  }

  /**
   * Get the schema attribute type for a given attribute.
   *
   * @param key
   *          the attribute name.
   * @return the schema attribute, or null if not found in the schema.
   */
  @Override
  public AttributeType<?> getTypeForAttributeName( final String key ) {
    return schema.get(key);
  }

  @XmlElement(type = AbstractCoreAttributeType.class, name = "attribute")
  @Override
  public Collection<AttributeType<?>> getAttributes() {
    return Collections.unmodifiableCollection(schema.values());
  }

  @Override
  public String getEntityClass() {
    return entityClass;
  }

  @XmlAttribute(name = "service")
  @Override
  public String getCollection() {
    return service;
  }

  @XmlAttribute(name = "type")
  @Override
  public String getType() {
    return type;
  }

  @XmlAttribute(name = "dynamic")
  @Override
  public boolean isDynamic() {
    return dynamic;
  }

  @XmlAttribute(name = "hasDataAttributes")
  @Override
  public boolean hasDataAttributes() { return hasDataAttributes; }

  @XmlAttribute(name = "description")
  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public boolean equals( final Object obj ) {
    if( false == AttributeSchema.class.isInstance(obj) ) {
      return false;
    }

    AttributeSchema schema = AttributeSchema.class.cast(obj);
    // Any AttributeSchema implementation can compare equal, as long as type and attribute map
    // match.
    return PicoUtils.eq(getType(), schema.getType())
           &&
           PicoUtils.eq(getSchemaMap(), schema.getSchemaMap());
  }

  @Override
  public int hashCode() {
    // Hashes the type only, which stays consistent with equals because equal schemas share the
    // same type; a null type hashes to 0.
    String name = getType();
    return (null == name) ? 0 : name.hashCode();
  }

  @Override
  public String toString() {
    String name = getType();
    if( null == name ) {
      name = "<no-name>";
    }
    name += ":";
    return (name + schema);
  }

  /**
   * Get a BasicAttributeSchemaBuilder for an empty schema.
   * 
   * @return the builder.
   */
  public static AttributeSchemaBuilder builder() {
    // Each call makes a fresh schema; build returns that same object, so calls made on the builder
    // after build still change the returned schema.
    return new AttributeSchemaBuilder() {

      BasicAttributeSchema newSchema = new BasicAttributeSchema();

      @Override
      public AttributeSchemaBuilder dynamic( final boolean value ) {
        newSchema.dynamic = value;
        return this;
      }

      @Override
      public AttributeSchemaBuilder entityClass( final String className ) {
        newSchema.entityClass = className;
        return this;
      }

      @Override
      public AttributeSchemaBuilder collection( final String service ) {
        newSchema.service = service;
        return this;
      }

      @Override
      public AttributeSchemaBuilder type( final String type ) {
        newSchema.type = type;
        return this;
      }

      @Override
      public AttributeSchemaBuilder description( final String description ) {
        newSchema.description = description;
        return this;
      }

      @Override
      public AttributeSchemaBuilder hasDataAttributes( final boolean hasDataAttributes ) {
        newSchema.hasDataAttributes = hasDataAttributes;
        return this;
      }

      @Override
      public AttributeSchemaBuilder addAttributeTypes( final AttributeSchema schema,
                                                       Collection<String> attributeNames ) {
        // Passing the schema under construction throws IllegalArgumentException; a null name list
        // copies every attribute of the source.
        if( schema == newSchema ) {
          throw new IllegalArgumentException();
        }
        if( null == attributeNames ) {
          attributeNames = schema.getSchemaMap().keySet();
        }
        // Names are copied one by one through addAttributeType, so a name already present throws
        // midway, leaving the earlier names added.
        for( String attributeName : attributeNames ) {
          AttributeType<?> attributeType = schema.getTypeForAttributeName(attributeName);
          addAttributeType(attributeName, attributeType);
        }
        return this;
      }

      @Override
      public AttributeSchemaBuilder addAttributeType( final String attributeName,
                                                      final AttributeType<?> type ) {
        // Attribute names are unique: re-adding one throws instead of replacing it.
        if( newSchema.schema.containsKey(attributeName) ) {
          throw new IllegalArgumentException(attributeName + " is already defined");
        }

        // Marks the schema when the type's own class or its component class is Data or a subtype,
        // e.g. a List of Data; adding never clears the flag.
        if( Data.class.isAssignableFrom(type.getActualClass()) ||
            (type.getComponentClass() != null && Data.class.isAssignableFrom(type.getComponentClass())) ) {
          hasDataAttributes( true );
        }
        newSchema.schema.put(attributeName, type);
        return this;
      }

      @Override
      public AttributeTypeBuilder<?> addAttributeClass( final String scopedName, final Class<?> clazz ) {
        AttributeTypeBuilder<?> atb = AttributeTypeBuilderFactory.getAttributeTypeBuilder(clazz, null);

        // With a null scopedName the builder is returned without adding anything, unlike
        // addAttributeComponentClass, which always adds.
        if( null != scopedName ) {
          addAttributeType(scopedName, atb.build());
        }
        return atb;
      }

      @Override
      public AttributeTypeBuilder<?> addAttributeComponentClass( final String scopedName,
                                                                 final Class<?> clazz,
                                                                 final Class<?> componentClazz ) {
        AttributeTypeBuilder<?> atb = AttributeTypeBuilderFactory.getAttributeTypeBuilder(clazz, componentClazz);

        addAttributeType(scopedName, atb.build());
        return atb;
      }

      @Override
      public AttributeSchema build() {
        return newSchema;
      }
    };
  }


  @Override
  public int compareTo( AttributeSchema o ) {
    // Ordering uses entity class when both sides have one; otherwise it compares type with nulls
    // first. Example: this with entity class null and type "b" against another with type "a" gives
    // a positive result.
    if(entityClass != null && o.getEntityClass() != null) {
      return entityClass.compareTo(o.getEntityClass());
    } else {
      return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(type, o.getType());
    }
  }


}
