/*
 * Declares three annotated entity interfaces and a schema provider for each. It then asks the
 * global runtime's ResourceSchemaManager for them and checks the attributes and relationships
 * derived from the annotations. Voucher covers a required, searchable, ranked attribute, a default
 * given as text, a string list with a named component, a nested node and an owned multi-valued
 * relationship. VoucherLine adds a reverse relation through @RelatesTo. Postmark has no relations.
 */
package com.priraro.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeType;
import com.priraro.common.api.IterableResource;
import com.priraro.core.NanoServices;
import com.priraro.model.annotations.AttributeDefault;
import com.priraro.model.annotations.AttributeDefinition;
import com.priraro.model.annotations.ComponentDefinition;
import com.priraro.model.annotations.EntityDefinition;
import com.priraro.model.annotations.RelatesTo;
import com.priraro.model.annotations.RelationshipDefinition;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceSchemaManager;
import com.priraro.model.api.common.EntityFactory;
import com.priraro.model.api.relations.RelationshipSchema;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.junit.Test;

/**
 * Entity schemas from annotated interfaces, read by the schema manager of the default runtime
 * instance (the providers below are indexed by the build's processing step).
 */
public class SchemaManagerImplTest {

  @EntityDefinition(collection = "vouchers") @Named("voucher")
  public interface Voucher extends Resource {
    @AttributeDefinition(required = true, searchable = true, ranking = 9)
    String getCode();

    /**
     * The default is written as the text "3" and is read back as the number 3.
     */
    @AttributeDefinition @AttributeDefault("3")
    Integer getUses();

    @AttributeDefinition @ComponentDefinition(clazz = String.class, name = "tag")
    List<String> getTags();

    @AttributeDefinition
    Postmark getPostmark();

    /**
     * The wildcard element type still resolves to VoucherLine as the target class, and the
     * relation is reported as multi-valued with ownership.
     */
    @RelationshipDefinition(ownership = true)
    IterableResource<? extends VoucherLine> getLines();
  }

  @EntityDefinition(collection = "voucherlines") @Named("voucherline")
  @RelatesTo(entityClass = Voucher.class, relation = "backlines", ownership = false)
  public interface VoucherLine extends Resource {
    @AttributeDefinition
    Double getPrice();
  }

  @EntityDefinition(collection = "postmarks") @Named("postmark")
  public interface Postmark extends ResourceNode {
    @AttributeDefinition
    String getCity();
  }

  @Singleton
  public static class VoucherSchemaProvider extends BaseSchemaProvider {
    public VoucherSchemaProvider() {
      super(Voucher.class);
    }
  }

  @Singleton
  public static class VoucherLineSchemaProvider extends BaseSchemaProvider {
    public VoucherLineSchemaProvider() {
      super(VoucherLine.class);
    }
  }

  @Singleton
  public static class PostmarkSchemaProvider extends BaseSchemaProvider {
    public PostmarkSchemaProvider() {
      super(Postmark.class);
    }
  }

  @Test
  public void schemaManagerListsTypesAndGivesTheirSchemas() {
    ResourceSchemaManager manager = NanoServices.getGlobalInstance().lookupFirst(ResourceSchemaManager.class);
    // The check is a subset test: the manager may list further types from other providers.
    assertTrue(manager.getSupportedTypes().containsAll(List.of("voucher", "voucherline", "postmark")));

    AttributeSchema voucher = manager.getAttributeSchema("voucher");
    assertEquals("vouchers", voucher.getCollection());
    assertEquals(Voucher.class.getName(), voucher.getEntityClass());
    AttributeType<?> code = voucher.getTypeForAttributeName("code");
    assertTrue(code.isRequired() && code.isSearchable());
    assertEquals(9, code.getRanking());
    assertEquals(3, voucher.getTypeForAttributeName("uses").getDefaultValue());
    AttributeType<?> tags = voucher.getTypeForAttributeName("tags");
    assertEquals(AttributeType.Type.LIST, tags.getActualType());
    assertEquals(AttributeType.Type.STRING, tags.getComponentType());
    assertEquals("tag", tags.getComponentName());
    // An attribute whose type extends ResourceNode is typed MAGNET_NODE.
    assertEquals(AttributeType.Type.MAGNET_NODE, voucher.getTypeForAttributeName("postmark").getActualType());
    // Voucher does not declare id, yet the schema has it, and it is not required.
    assertFalse(voucher.getTypeForAttributeName("id").isRequired());

    RelationshipSchema relations = manager.getResourceSchemaProvider("voucher").getRelationshipSchema();
    com.priraro.model.api.relations.RelationshipDefinition lines = relations.getRelationshipDefinition("lines");
    assertSame(VoucherLine.class, lines.getToEntityClass());
    assertTrue(lines.isMultiValued() && lines.isOwnership());
    com.priraro.model.api.relations.RelationshipDefinition back = relations.getRelationshipDefinition("backlines");
    assertSame(VoucherLine.class, back.getToEntityClass());
    assertFalse(back.isOwnership());
    // Postmark declares no relationship, so its provider returns null rather than an empty schema.
    assertNull(manager.getResourceSchemaProvider("postmark").getRelationshipSchema());

    // named attributes: built from the annotations, not taken from the registered provider
    AttributeSchema built = EntityFactory.getAttributeSchema(Voucher.class, List.of("code", "uses", "tags", "postmark"));
    assertNotSame(voucher, built);
    // It is built separately from the four names, yet its attribute map equals that of the
    // registered schema.
    assertEquals(voucher.getSchemaMap(), built.getSchemaMap());
  }
}
