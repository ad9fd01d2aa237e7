/*
 * Schema of named attribute types for a bean, assembled only through the anonymous builder from
 * builder(), since the constructor is private. The builder writes straight into one instance, and
 * build() hands back that same instance. Attributes live in a concurrent map keyed by name.
 * Accessors return unmodifiable views, and the ranked view re-sorts them by descending ranking and
 * then by name. Equality and hash code use the type name plus the attribute map, ordering compares
 * entity class names with nulls first, and the JAXB annotations on the getters expose the schema
 * as XML.
 */
package com.priraro.beans.schema;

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

/**
 * An {@link AttributeSchema} implementation for Beans
 *
 */
@XmlRootElement(name="magnet-schema", namespace = "http://www.priraro.com/magnet/schema")
public class BeanAttributeSchema  implements AttributeSchema, Comparable<AttributeSchema> {

  /**
   * Attribute name to type. Names are unique because addAttributeType rejects a repeat, and as a
   * ConcurrentHashMap it holds no null keys or values.
   */
  private ConcurrentHashMap<String,AttributeType<?>> schema = new ConcurrentHashMap<String,AttributeType<?>>();
  private String entityClass;

  // Map the collection to service for now
  private String service;

  // Map the type to the schema name for now.
  private String type;

  /**
   * Stays true unless the builder sets it; BeanSchemaProvider always sets it to false.
   */
  private boolean dynamic=true;
  private String description;
  /**
   * Set directly through the builder, or switched on by addAttributeType when an attribute's class
   * or component class is a Data type.
   */
  private boolean hasDataAttributes = false;

  private BeanAttributeSchema() {

  }

  /**
   * Each call returns a builder with its own fresh schema. Every setter writes into that instance
   * and returns the builder so calls can be chained.
   */
  public static AttributeSchemaBuilder builder() {
    return new AttributeSchemaBuilder() {
      BeanAttributeSchema newSchema = new BeanAttributeSchema();
      @Override
      public AttributeSchemaBuilder dynamic(boolean isDynamic) {
        newSchema.dynamic = isDynamic;
        return this;
      }
      @Override
      public AttributeSchemaBuilder entityClass(String className){
        newSchema.entityClass = className;
        return this;
      }

      @Override
      public AttributeSchemaBuilder collection(String service) {
        newSchema.service = service;
        return this;
      }

      @Override
      public AttributeSchemaBuilder type(String type) {
        newSchema.type = type;
        return this;
      }

      @Override
      public AttributeSchemaBuilder description(String description) {
        newSchema.description = description;
        return this;
      }

      @Override
      public AttributeSchemaBuilder hasDataAttributes(boolean hasDataAttributes) {
        newSchema.hasDataAttributes = hasDataAttributes;
        return this;
      }

      @Override
      public AttributeSchemaBuilder addAttributeTypes(AttributeSchema schema, Collection<String> attributeNames) {
        if(schema == newSchema) {
          throw new IllegalArgumentException();
        }
        // A null name collection means copy every attribute of the source. Each name still passes
        // through addAttributeType, so a name already present throws.
        if (attributeNames == null) {
          attributeNames = schema.getSchemaMap().keySet();
        }
        for (String attributeName : attributeNames) {
          AttributeType<?> attributeType = schema.getTypeForAttributeName(attributeName);
          addAttributeType(attributeName, attributeType);
        }
        return this;
      }

      @Override
      public AttributeSchemaBuilder addAttributeType(String attributeName, AttributeType<?> type) {
        // Adding "age" twice throws "age is already defined" and keeps the first type in place.
        if (newSchema.schema.containsKey(attributeName)) {
          throw new IllegalArgumentException(attributeName +" is already defined");
        }

        // Determine if we have a Data attribute
        if(Data.class.isAssignableFrom(type.getActualClass())
            || (type.getComponentClass() != null && Data.class.isAssignableFrom(type.getComponentClass()))) {
          // Checks the attribute class and, for list or reference types, the component class.
          // Nothing here ever sets the flag back to false.
          hasDataAttributes(true);
        }

        newSchema.schema.put(attributeName, type);

        return this;
      }

      @Override
      public AttributeTypeBuilder<?> addAttributeClass(String scopedName, Class<?> clazz) {
        // No component class is passed, so a Collection class becomes a list of Object. A null
        // scopedName returns the builder without registering anything.
        AttributeTypeBuilder<?> atb = BeanAttributeTypeBuilderFactory.getAttributeTypeBuilder(clazz,null);
        if(null!=scopedName) {
          addAttributeType(scopedName, atb.build());
        }
        return atb;
      }

      @Override
      public AttributeSchema build() {

        // Returns the instance the builder has been filling, not a copy.
        return newSchema;
      }

      @Override
      public AttributeTypeBuilder<?> addAttributeComponentClass(
          String scopedName, Class<?> clazz, Class<?> componentClazz) {
        AttributeTypeBuilder<?> atb = BeanAttributeTypeBuilderFactory.getAttributeTypeBuilder(clazz,componentClazz);
        // Registers under scopedName without the null check that addAttributeClass makes, then
        // returns the builder.
        addAttributeType(scopedName, atb.build());
        return atb;
      }
    };


  }

  @Override
  public int hashCode() {
    // Hashes the type name only, which fits equals because equals also requires equal type names.
    // A null type hashes to 0.
    String name = getType();
    return null==name?0:name.hashCode();
  }

  @Override
  public String toString() {
    String name = getType();
    if (null == name) {
      name = "<no-name>";
    }
    name += ":";
    return name + schema;
  }


  @Override
  public boolean equals(Object obj) {
    // Accepts any AttributeSchema implementation and compares only the type name and schema map
    // through PicoUtils.eq. Entity class, description and flags take no part.
    if (!AttributeSchema.class.isInstance(obj)) {
      return false;
    }

    AttributeSchema schema =AttributeSchema.class.cast(obj);

    return PicoUtils.eq(getType(),schema.getType()) &&
        PicoUtils.eq(getSchemaMap(),schema.getSchemaMap());

  }

  @Override
  public Map<String,AttributeType<?>> getSchemaMap(){
    return Collections.unmodifiableMap(schema);
  }


  @Override
  public Map<String,AttributeType<?>> getRankedSchemaMap(){
    // RankingComparator looks each key's ranking up in this schema's map, so only names from that
    // map can be put into the TreeMap.
    Map<String,AttributeType<?>> sorted=new TreeMap<String,AttributeType<?>>(new RankingComparator());
    sorted.putAll(schema);

    return Collections.unmodifiableMap(sorted);
  }


  @Override
  public int compareTo(AttributeSchema o) {
    // Orders by entity class name alone, with a null name sorting first.
    return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(entityClass, o.getEntityClass());
  }

  /**
   * Sorts names by descending ranking, so a name ranked 5 comes before one ranked 2.
   */
  private class RankingComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

      AttributeType<?> at1=schema.get(o1);
      AttributeType<?> at2=schema.get(o2);

      // A lower ranking on the first name returns 1, which places it after the second.
      if(at1.getRanking()<at2.getRanking())
        return 1;
      else if(at1.getRanking()>at2.getRanking())
        return -1;
      else
        // equal rankings are ordered by name so that no attribute is dropped
        return ((String) o1).compareTo((String) o2);
    }
  }

  @Override
  public AttributeType<?> getTypeForAttributeName(String key) {
    return schema.get(key);
  }


  /**
   * JAXB writes each value as an "attribute" element typed as AbstractCoreAttributeType, from a
   * read-only view over the live map values.
   */
  @XmlElement(type=AbstractCoreAttributeType.class,name="attribute")
  @Override public Collection<AttributeType<?>> getAttributes(){
    /* JAXB needed a wrapper for the AttributeType's
     * This provides this wrapper */

    return Collections.unmodifiableCollection(schema.values());
  }

  @Override
  public String getEntityClass() {
    return entityClass;
  }

  /**
   * The collection name is stored in the service field and written as the "service" XML attribute.
   */
  @XmlAttribute(name="service")
  @Override
  public String getCollection() {
    return service;
  }

  @XmlAttribute(name="type")
  @Override
  public String getType() {
    return type;
  }

  @XmlAttribute(name="dynamic")
  @Override
  public boolean isDynamic() {
    return dynamic;
  }

  @XmlAttribute(name="hasDataAttributes")
  @Override
  public boolean hasDataAttributes() {
    return hasDataAttributes;
  }

  @XmlAttribute(name="description")
  @Override
  public String getDescription() {
    return description;
  }
}
