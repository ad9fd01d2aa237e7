/*
 * Builds resource queries that can also project related entities. addProjectedRelation returns a
 * relation builder. That builder's build or query call appends a ProjectedRelation to this
 * builder's shared relations list and returns this builder, so chaining continues. A nested
 * sub-query is configured through getQueryBuilder before build is called on the relation builder.
 */
package com.priraro.model.impl.attributes;

import com.priraro.model.api.ProjectedRelation;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceQuery;
import com.priraro.model.api.ResourceQueryBuilder;
import com.priraro.model.api.ResourceSchemaManager;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.relations.RelationshipDefinition;
import com.priraro.model.api.relations.RelationshipSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The builder (concrete) class for the Resource Query
 *
 */
public class ResourceQueryBuilderImpl
    extends AttributeMatchBuilderBase<ResourceQuery, ResourceQueryBuilder>
      implements
        ResourceQueryBuilder {
  /**
   * Our immutable copy of the resource attributes
   *
   *
   */
  protected class ResourceQueryImpl
    extends AttributeMatchBuilderBase<ResourceQuery, ResourceQueryBuilder>.AttributeMatchImpl
      implements ResourceQuery {
    /**
     * Constructor
     */
    protected ResourceQueryImpl() {
    }
    /**
     * Return the list of related entity fields/relations
     * to return information for.
     *
     * @return
    */
    @Override
    public List<ProjectedRelation> getRelations() {
      // The list is a read-only view of the enclosing builder's live list, so relations added
      // after build() also show up in queries built earlier.
      return Collections.unmodifiableList(relations);
    }
  }
  /**
   * Built with no schema provider, so the "*" attribute passes without schema checks. Every "*"
   * relation shares this one query.
   */
  protected static final ResourceQuery ANY_ATTR_QUERY =
      new ResourceQueryBuilderImpl(null,null).addAttribute("*").build();
  
  protected final List<ProjectedRelation> relations = new ArrayList<>();
  private final transient ResourceSchemaManager schemaManager;
  private final transient RelationshipSchema relationshipSchema;
  /**
   * Add a related object field to the get Resource mode.
   *
   * @param relation - relation name, can only be a known relation name
   * @return
   */
  @Override
  public ResourceQueryBuilder.ProjectedRelationBuilder addProjectedRelation(String relation) {
	  Class<? extends Resource> relationClass = null;
	  // The "*" name returns before any relationship lookup, so it is accepted even when no
	  // relationship schema exists.
	  if (relation.equals("*")) {
		  return new ProjectedRelationAll();
	  }
	  // With a relationship schema, the name must be defined there. Its target entity's schema is
	  // then handed to the sub-builder. Without one, any name is accepted and the sub-builder gets
	  // no schema.
	  if (relationshipSchema != null) {
		  RelationshipDefinition relationshipDef = relationshipSchema.getRelationshipDefinition(relation);
		  if (relationshipDef != null) {
			  relationClass = relationshipDef.getToEntityClass();
			  return new ProjectedRelationBuilderImpl(relation, schemaManager.getSchema(relationClass));
		  } else {
			  throw new IllegalArgumentException("The relationship " + relation +
					 " is not defined for " + attributeSchema.getEntityClass());
		  }
	  }
	  return new ProjectedRelationBuilderImpl(relation, null);
  }
  
  /**
   * Carries no sub-query: getQueryBuilder and query return null, and only build records the
   * relation.
   */
  private final class ProjectedRelationAll implements ProjectedRelationBuilder {

	  @Override
	  public ResourceQueryBuilder getQueryBuilder() {
		  return null;
	  }

	  @Override
	  public ResourceQueryBuilder query(ResourceQuery query) {
		  return null;
	  }
	
	  @Override
        public ResourceQueryBuilder build() {
          relations.add(new ProjectedRelation() {
            
            @Override
            public String getName() {
              return "*";
            }
            
            @Override
            public ResourceQuery getQuery() {
              return ANY_ATTR_QUERY;
            }
          });
          return  ResourceQueryBuilderImpl.this;
        }
  }

  private final class ProjectedRelationBuilderImpl implements ProjectedRelationBuilder {
	  private String name;
	  private ResourceQuery subQuery;
	  private transient ResourceSchemaProvider relatedSchema;
	  private transient ResourceQueryBuilderImpl subQueryBuilder = null;

	  private ProjectedRelationBuilderImpl(String relation, ResourceSchemaProvider schemaProvider) {
		  this.name = relation;
		  this.relatedSchema = schemaProvider;
		  // The sub-builder is created eagerly and shares this builder's schema manager, so nested
		  // relations can be resolved too.
		  subQueryBuilder = new ResourceQueryBuilderImpl(schemaManager, relatedSchema);
	  }
	
	  @Override
        public ResourceQueryBuilder getQueryBuilder() {
          // subQuery is set only by build, which also discards the sub-builder; once built, this
          // call throws instead of handing back a null builder.
          if (this.subQuery != null) {
            throw new IllegalStateException("The Query has already been set.");
          } else {
            return subQueryBuilder;
          }
        }
	
	  @Override
        public ResourceQueryBuilder build() {
          // If no attributes were chosen for the related entity, it defaults to "*", which selects
          // all of them.
          if (subQueryBuilder.attributes.isEmpty()) {
            subQueryBuilder.addAttribute("*");
          }
          subQuery = subQueryBuilder.build();
          subQueryBuilder = null;
          relations.add(new ProjectedRelation() {
            @Override
            public String getName() {
              return ProjectedRelationBuilderImpl.this.name;
            }

            @Override
            public ResourceQuery getQuery() {
              return subQuery;
            }
          });
          return  ResourceQueryBuilderImpl.this;
        }
	
	  @Override
        public ResourceQueryBuilder query(final ResourceQuery query) {
          // The caller's query is recorded as given. The sub-builder and the "*" default are not
          // used.
          relations.add(new ProjectedRelation() {
            @Override
            public String getName() {
              return ProjectedRelationBuilderImpl.this.name;
            }

            @Override
            public ResourceQuery getQuery() {
              return query;
            }
          });
          return  ResourceQueryBuilderImpl.this;
        }
  }
  /**
   * Constructor
   * @param osm the schema manager used to resolve related schemas
   * @param osp the schema provider of the queried resource, may be null
   */
  public<T extends Resource> ResourceQueryBuilderImpl(ResourceSchemaManager osm,
		  ResourceSchemaProvider osp) {
	// With a null provider, the entity class falls back to Resource's name and no attribute schema
	// is held, so attribute names are not checked against a schema.
	super(osp != null ? osp.getAttributeSchema() : null);
	this.schemaManager = osm;
	if (osp != null) {
		this.relationshipSchema = osp.getRelationshipSchema();
	} else {
		// The field is final, so it must be assigned on both branches.
		relationshipSchema = null;
	}
  }
  
  /**
   * Perform the actual build
   *
   * @return
   */
  @Override
  public ResourceQuery build() {
    // The query reads pagination, attributes, expressions and relations through its enclosing
    // builder instead of copying them.
    return new ResourceQueryImpl();
  }
}
