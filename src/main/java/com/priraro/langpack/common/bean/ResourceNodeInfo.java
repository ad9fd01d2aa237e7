package com.priraro.langpack.common.bean;

import com.priraro.attributes.api.AttributeType;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.langpack.common.AbstractField;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangPackLogger;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LocalTypeInfo;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.SimpleSchemaManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 * Resource Bean Information defined in ResourceSchema with name and fields
 * </p>
 */
public class ResourceNodeInfo {
    static final LangPackLogger msgs = PlatformLogMessages.get(LangPackLogger.class);

    private Class<?> clazz;

    private List<AbstractField<?>> fields;

    private Set<String> imports;

    /**
     * Filled only when the language supports inheritance. Otherwise it stays empty and
     * getParentsImports returns an empty set.
     */
    private LinkedList<LocalTypeInfo> parentBeansInfo = new LinkedList<LocalTypeInfo>();

    private String entityType;

    private String entityClassName;

    private AbstractTypeMapper typeMapper;

    private LangValidator langValidator;

    private ResourceSchemaProvider schema;

    private SimpleSchemaManager entitySchemaManager;

    private NodeManager nodeManager;

    /**
     * Sorts fields by name, so generated field order does not depend on schema attribute order.
     */
    protected Comparator<AbstractField> attributeComparator = new Comparator<AbstractField>() {
        @Override
        public int compare(AbstractField c1, AbstractField c2) {
            return c1.getName().compareTo(c2.getName());
        }
    };

    /**
     * Constructor for building ResourceNodeInfo
     *
     * @param schema              the Resource schema
     * @param typeMapper          the type mapper
     * @param langValidator       the language validator
     * @param entitySchemaManager the entity schema manager
     * @param nodeManager         the owning node manager
     */
    public ResourceNodeInfo(ResourceSchemaProvider schema,
                            AbstractTypeMapper typeMapper, LangValidator langValidator,
                            SimpleSchemaManager entitySchemaManager, NodeManager nodeManager) {
        this.schema = schema;
        this.typeMapper = typeMapper;
        this.langValidator = langValidator;
        this.entitySchemaManager = entitySchemaManager;
        this.nodeManager = nodeManager;

        this.entityType = schema.getAttributeSchema().getType();
        // clazz stays null when the schema has no entity class, and getFqClassName then returns
        // "".
        if (null != schema.getAttributeSchema().getEntityClass()) {
            this.clazz = LangPackUtils.classForName(schema.getAttributeSchema()
                    .getEntityClass());
            this.entityClassName = schema.getAttributeSchema()
                    .getEntityClass();
        } else {
            this.entityClassName = entityType;
        }

        // Parent classes are computed even without inheritance support, because
        // convertAttributesToFields takes them as an argument. It only uses them when inheritance
        // is supported.
        LinkedList<Class<?>> parentNodes = LangPackUtils.getParentNode(schema.getAttributeSchema()
                .getEntityClass(), typeMapper);

        if (langValidator.supportInheritance()) {
            if (parentNodes.size() > 0) {
                for (Class<?> p : parentNodes) {
                    parentBeansInfo.add(typeMapper
                            .getSimpleLocalType(p));
                }
            } else {
                //add ResourceNode as default parent node
                LocalTypeInfo defaultParent = typeMapper.getResourceNodeType();
                // With no parents, the mapper's ResourceNode type is the default parent, but only
                // when the mapper provides one.
                if (null != defaultParent) {
                    parentBeansInfo.add(typeMapper.getResourceNodeType());
                }
            }
        }

        convertAttributesToFields(parentNodes);
        // fields is created by convertAttributesToFields, so the sort must come after that call.
        Collections.sort(this.fields, attributeComparator);

    }


    /**
     * This constructor leaves schema, fields, typeMapper and langValidator null. Methods that use
     * them, including getEntityClassName, cannot be called on such an instance.
     */
    public ResourceNodeInfo(String entityType, String entityClass) {
        this.entityType = entityType;
        this.entityClassName = null != entityClass ? entityClass : entityType;
    }

    /**
     * Retrieve resource name info
     *
     * @return String resourceName
     */
    public String getEntityType() {
        return entityType;
    }

    /**
     * Retrieve String collection
     *
     * @return the collection name of the entity
     */
    public String getEntityCollection() {
        return schema.getAttributeSchema().getCollection();
    }

    /**
     * Retrieve the bean name, prefixed with its namespace when namespace
     * mapping is supported
     *
     * @return String
     */
    public String getEntityClassName() {
        // With namespace mapping, the simple class name gets the mapper's namespace prefix. This
        // matches the key NodeManager uses to detect duplicate file names.
        return langValidator.supportNamespaceMapping() ? typeMapper.getNamespace(entityClassName) + LangPackUtils.getSimpleClassName(entityClassName)
                : LangPackUtils.getSimpleClassName(entityClassName);
    }

    /**
     * Returned available parent nodes
     */
    public LinkedList<LocalTypeInfo> getParentBeansInfo() {
        return parentBeansInfo;
    }

    /**
     * Retrieve resourceNode description
     *
     * @return String
     */
    public String getDescription() {
        return null != schema.getAttributeSchema().getDescription() ? schema
                .getAttributeSchema().getDescription() : "";
    }

    /**
     * Retrieve fields.
     * <p/>
     * Alter return Field to an immutable collection, to prevent developers to
     * alter the actual list
     *
     * @return List<AbstractField < ?>>
     */
    public List<AbstractField<?>> getFields() {
        return Collections.unmodifiableList(fields);
    }

    /**
     * Return a list of fields that are of the specified type
     *
     * @param type the field's type
     * @return the fields that match the specified type
     */
    public List<AbstractField<?>> getFieldsOfType(Class<?> type) {

        List<AbstractField<?>> result = new ArrayList<AbstractField<?>>();
        for (AbstractField<?> f : this.fields) {
            // The match is on the exact class, so subclasses of type are not included.
            if (f.getActualClass().equals(type)) {
                result.add(f);
            }
        }
        return result;
    }

    /**
     * Retrieve the import relevant to current entity.
     *
     * @return Import statements
     */
    public Set<String> getImports() {
        // Built once and cached. The TreeSet keeps imports sorted and de-duplicated, and later
        // changes to fields or parents are not reflected.
        if (null == imports) {
            imports = new TreeSet<String>();
            imports.addAll(getFieldImports());
            imports.addAll(getMultiValuedAttributeImports());
            imports.addAll(getParentsImports());
        }
        return imports;
    }

    /**
     * Retrieve class for current Entity
     *
     * @return Class<?>
     */
    public Class<?> getClazz() {
        return clazz;
    }

    /**
     * Retrieve full qualified class name
     *
     * @return full qualified class name or empty if not available
     */
    public String getFqClassName() {

        return null != clazz ? clazz.getName() : "";
    }

    /**
     * Return fields converted from ResourceAttributes
     */
    private void convertAttributesToFields(LinkedList<Class<?>> parentNodes) {

        fields = new ArrayList<AbstractField<?>>();
        Collection<AttributeType<?>> attributes = schema.getAttributeSchema()
                .getAttributes();
        for (AttributeType<?> att : attributes) {

            // With inheritance, attributes whose name also appears in a parent schema are dropped,
            // so they are inherited instead of declared twice. Matching is by name only.
            if (langValidator.supportInheritance() && isAttributeDefinedInParent(att, parentNodes
                    , this.schema.getAttributeSchema().getEntityClass())) {
                //if attribute is defined in parentNode. we will skip it
                continue;
            }

            try {
                // An attribute the mapper cannot convert is logged and skipped instead of failing
                // the whole node. Common fields are excluded as well.
                AbstractField af = typeMapper.attribute2Field(att, langValidator);
                if (!af.isCommonField()) {
                    fields.add(af);
                }
            } catch (PlatformRuntimeException ex) {
                msgs.attributeNotMapped(this.schema.getAttributeSchema().getEntityClass(), att.getName());
            }
        }
    }

    /**
     * Search Attribute in all parent nodes to check if attribute defined in parent node
     *
     * @param att         Attribute to be searched
     * @param parentNodes all parents in entity hierarhcy
     * @param entityName  current entity name
     * @return whether the Attribue is defined in parent
     */
    private boolean isAttributeDefinedInParent(AttributeType<?> att,
                                               LinkedList<Class<?>> parentNodes,
                                               String entityName) {
        if (null != parentNodes && parentNodes.size() != 0) {
            for (Class<?> parentNode : parentNodes) {
                // Parent classes the type mapper has no entity name for are ignored. The search
                // stops at the first parent that declares the attribute.
                String entityType = this.typeMapper
                        .getEntityName(parentNode.getName());

                if (null != entityType) {
                    ResourceSchemaProvider schema = this.entitySchemaManager
                            .getResourceSchemaProvider(entityType);
                    Collection<AttributeType<?>> atts = schema
                            .getAttributeSchema().getAttributes();
                    for (AttributeType<?> a : atts) {
                        if (a.getName().equals(att.getName())) {
                            System.out.println(" Attribute "
                                    + entityName + "." + a.getName() + " is already defined in parent node " + parentNode.getSimpleName());
                            return true;
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Retrieve field level imports
     *
     * @return List<String>
     */
    public Set<String> getFieldImports() {
        // With no fields, returns an immutable empty set.
        if (fields.isEmpty())
            return Collections.emptySet();
        Set<String> result = new TreeSet<String>();
        for (AbstractField<?> f : this.fields) {
            if (null != f.getImport()) {
                result.addAll(f.getImport());
            }
        }
        return result;
    }

    /**
     * Retrieve list type imports
     *
     * @return List<String> list imports
     */
    public Set<String> getMultiValuedAttributeImports() {

        if (fields.isEmpty())
            return Collections.emptySet();

        Set<String> result = new TreeSet<String>();
        for (AbstractField<?> f : this.fields) {
            if (f.isMultiValued()) {
                result.addAll(f.getComponentTypeImport());
            }
        }
        return result;
    }

    /**
     * Retrieve parent info imports
     */

    public Set<String> getParentsImports() {
        if (parentBeansInfo.isEmpty())
            return Collections.emptySet();

        Set<String> result = new TreeSet<String>();
        for (LocalTypeInfo p : parentBeansInfo) {
            result.addAll(p.getImportStatements());
        }
        return result;
    }
}
