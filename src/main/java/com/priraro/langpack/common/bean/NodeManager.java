package com.priraro.langpack.common.bean;

import com.priraro.common.PicoUtils;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.SupportedTargets;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LangValidator;
import com.priraro.model.annotations.Relates;
import com.priraro.model.annotations.RelatesTo;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.SimpleSchemaManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * <p>
 * Reteieve all the related ResourceNodeInof based on Entity schema information
 * </p>
 */
public class NodeManager {

    /**
     * Entity names left out of generated nodes. isToGenerateEntity checks both the schema type and
     * the simple name of its entity class against this set, and the match is case-sensitive.
     */
    protected   static Set<String> unSupportedEntities;

    static {
        String[] beanNames = {"user", "account", "securitygroup", "contact",
                "phonenumber", "address", "relationship","aysncop", "AsyncOpWriteable", "logged-in-user"};
        unSupportedEntities = new HashSet<String>(Arrays.asList(beanNames));
    }

    private final SimpleSchemaManager entitySchemaManager;

    private final AbstractTypeMapper typeMapper;
    private final LangValidator langValidator;

    protected  Map<String, Relationship> commonRelationships = new HashMap<String, Relationship>();

    protected Map<String, ResourceNodeInfo> resourceNodeInfoMaps = new HashMap<String, ResourceNodeInfo>();

    protected Map<String, String> classNameMap = new HashMap<String, String>();

    /**
     * Orders nodes by entity type in natural String order, so getAllNodes returns the same order
     * whatever the HashMap iteration order is.
     */
    protected Comparator<ResourceNodeInfo> comparator = new Comparator<ResourceNodeInfo>() {
        @Override
        public int compare(ResourceNodeInfo c1, ResourceNodeInfo c2) {
            return c1.getEntityType().compareTo(c2.getEntityType());
        }
    };

    public NodeManager(SimpleSchemaManager entitySchemaManager,
                       AbstractTypeMapper typeMapper,
                       LangValidator langValidator) {
        this.entitySchemaManager = entitySchemaManager;
        this.typeMapper = typeMapper;
        this.langValidator = langValidator;
        // Order matters: nodes are built inside registerEntities before any common relationship is
        // registered. Anything that consults isCommandRelationship while a node is being built
        // therefore sees an empty map.
        registerEntities();
        registerCommonRelationships();
    }

    /**
     * Retrieve ResourceNode information based on Node name
     *
     * @param nodeName the entity name
     * @return the ResourceNodeInfo
     */
    public ResourceNodeInfo getNodeInfo(String nodeName) {
        return resourceNodeInfoMaps.get(nodeName);
    }

    /**
     * Retrieve all the registered entities, sorted by entity type
     * <p/>
     * This method will return all registered ResourceNodes(Beans) except
     * unsupported system built in ones such as contact and user
     *
     * @return List<ResourceNodeInfo>
     */
    public List<ResourceNodeInfo> getAllNodes() {
        // Sorts a copy, so the map is untouched. The returned list is a read-only snapshot, and
        // later addNode calls do not show up in it.
        List<ResourceNodeInfo> result = new ArrayList<ResourceNodeInfo>(
                resourceNodeInfoMaps.values());
        Collections.sort(result, comparator);
        return Collections.unmodifiableList(result);
    }

    /**
     * Register and map entitySchema to ResourceNodeInfo
     */
    private void registerEntities() {

        // First pass: every supported type's class is registered with the type mapper before the
        // second pass builds any node, so the order in which types are iterated does not matter.
        for (String entityName : entitySchemaManager.getSupportedTypes()) {
            ResourceSchemaProvider schema = entitySchemaManager
                    .getResourceSchemaProvider(entityName);

            // Try to load user defined data class base on Entity schema
            // information
            Class<?> entityClass = null;

            // An absent class name or a class that cannot be loaded leaves entityClass null. The
            // entity then falls back to its type name below.
            try {
                String entityClassName = schema.getAttributeSchema().getEntityClass();
                entityClass = null == entityClassName ? null : Class
                        .forName(entityClassName);
            } catch (ClassNotFoundException e) {
            }

            String simpleEntityClassName = null;
            String originalEntityClassName = null;
            if (null != entityClass) {
                typeMapper.addEntityClass(entityClass, entityName);
                originalEntityClassName = entityClass.getName();
                // The key is namespace plus simple name, so two classes with the same simple name
                // collide when their namespace prefixes are equal.
                simpleEntityClassName = typeMapper.getNamespace(entityClass.getName()) + entityClass.getSimpleName();
            } else {
                originalEntityClassName = entityName;
                simpleEntityClassName = typeMapper.getNamespace(entityName) + entityName;
                typeMapper.addEntityClass(entityName, entityName);
            }

            // There may be duplicated entity class that bridge to the same
            // physical file,

            if (langValidator.supportNamespaceMapping() && classNameMap.containsKey(simpleEntityClassName)) {
                throw new PlatformRuntimeException("There are two beans mapping to the same file name " +
                        simpleEntityClassName + ". Please use namespace mapping or rename the bean class : \n" +
                        originalEntityClassName + "\n" +
                        classNameMap.get(simpleEntityClassName));
            }
            classNameMap.put(simpleEntityClassName, originalEntityClassName);
        }

        // Second pass: a node is built only for types not excluded by unSupportedEntities.
        for (String entityName : entitySchemaManager.getSupportedTypes()) {
            // create the AppClass Metadata information
            if (isToGenerateEntity(entityName)) {
                ResourceSchemaProvider schema = entitySchemaManager
                        .getResourceSchemaProvider(entityName);
                addNode(entityName, schema);
            }
        }

    }

    /**
     * Register a ResourceNode in the nodeManager
     *
     * @param entityName the entity name
     * @param schema     the Resource schema
     */
    public void addNode(String entityName, ResourceSchemaProvider schema) {
        // Replaces any node already registered under the same name.
        resourceNodeInfoMaps.put(entityName,
                new ResourceNodeInfo(schema, typeMapper, langValidator,
                        entitySchemaManager, this));
    }

    /**
     * Get the common relationships
     *
     * @return a Relationship Map with name as key
     */
    public Map<String, Relationship> getCommandRelationships() {
        return commonRelationships;
    }

    /**
     * Check the relationship is an commmon relationship
     *
     * @param relationshipName relationship name
     * @return true for a common relationship
     */
    public boolean isCommandRelationship(String relationshipName) {
        // return true if a given relationship name belongs to
        // a set of common relationships
        return null != commonRelationships.get(relationshipName);
    }

    /**
     * A type is excluded if either its type name or the simple name of its entity class is in
     * unSupportedEntities.
     */
    public boolean isToGenerateEntity(String type) {
        return !unSupportedEntities.contains(type)
                && !unSupportedEntities.contains(LangPackUtils.getSimpleClassName(entitySchemaManager.getResourceSchemaProvider(type).getAttributeSchema().getEntityClass()));
    }


    /**
     * Find all the common relationship from supportedTargets annotation and
     * RelatesTo annotation
     */
    private void registerCommonRelationships() {

        // generate a map from EntityClass to its schema provider
        Map<Class<? extends ResourceNode>, ResourceSchemaProvider> schemaByClassMap = new HashMap<Class<? extends ResourceNode>, ResourceSchemaProvider>();

        // Types without an entity class name are skipped. When two types share a class, the later
        // provider wins. Classes that cannot be loaded all collapse into one null key, which the
        // loop below skips.
        for (String entityName : entitySchemaManager.getSupportedTypes()) {

            ResourceSchemaProvider provider = entitySchemaManager.getResourceSchemaProvider(entityName);
            String entityClassName = provider.getAttributeSchema().getEntityClass();

            if (PicoUtils.isStringNotEmpty(entityClassName)) {
                schemaByClassMap.put(getNodeClassForName(entityClassName), provider);
            }
        }

        // scan the beans to discover the relationships
        for (Entry<Class<? extends ResourceNode>, ResourceSchemaProvider> entry : schemaByClassMap.entrySet()) {
            // Only subclasses of Resource contribute common relationships.
            if ((entry.getKey() != null) && (Resource.class.isAssignableFrom(entry.getKey()))) {
                SupportedTargets supportTargets = entry.getKey().getAnnotation(
                        SupportedTargets.class);
                if (null != supportTargets) {
                    Set<Class<?>> supportTypes = new HashSet<Class<?>>(
                            Arrays.asList(supportTargets.value()));
                    // A SupportedTargets annotation that lists Resource.class yields an owning,
                    // multi-valued relationship named after the entity's collection.
                    if (null != supportTypes
                            && supportTypes.contains(Resource.class)) {
                        // add a relationships on the resourceNode with
                        // SupportedTargets Annotation contains Resource.class
                        String rName = entry.getValue().getAttributeSchema().getCollection();
                        addCommonRelationship(rName, entry
                                .getKey(), true, true);
                    }
                }

                RelatesTo relatesTo = entry.getKey().getAnnotation(RelatesTo.class);

                if (relatesTo != null) {
                    // add a relationships on the resourceNode with RelatesTo
                    // Annotation on it
                    processRelatesTo(entry, relatesTo);
                }

                Relates relates = entry.getKey().getAnnotation(Relates.class);

                if (relates != null) {
                    // add a relationships on the resourceNode with RelatesTo
                    // Annotation on it
                    RelatesTo[] arrayRelatesTo = relates.value();
                    // Each RelatesTo inside a Relates container is handled exactly like a single
                    // RelatesTo annotation.
                    for (RelatesTo r : arrayRelatesTo) {
                        processRelatesTo(entry, r);
                    }
                }

            }
        }
    }

    private void processRelatesTo(Entry<Class<? extends ResourceNode>, ResourceSchemaProvider> entry,
                                  RelatesTo relatesTo) {
        String nameString = relatesTo.relation();
        Class<?> targetClass = relatesTo.entityClass();

        // Only RelatesTo entries whose target is Resource itself become common relationships.
        // Entries that name a specific class are skipped here.
        if (null == targetClass
                || Resource.class.equals(targetClass)) {

            // fall back to the collection name when no relation name is given
            String rName;
            // An empty relation name falls back to the entity's collection name.
            if (nameString.equals("")) {
                rName = entry.getValue().getAttributeSchema().getCollection();
            } else {
                rName = nameString;
            }

            addCommonRelationship(rName, entry
                    .getKey(), relatesTo.ownership(), relatesTo.multiValued());
        }
    }

    /**
     * Add a relationship into common Relationship map
     *
     * @param name            Name of the relationship
     * @param toEntityClass   target entity type
     * @param owner           <code>true</code> if the entity is owner of the relationship
     * @param multiValuedFlag <code>true</code> if the relationship is multi-valued, otherwise singular
     */
    private void addCommonRelationship(String name,
                                       Class<?> toEntityClass, boolean owner,
                                       boolean multiValuedFlag) {
        Relationship r = new Relationship(name, toEntityClass, owner,
                multiValuedFlag, typeMapper, langValidator, "*");
        // Keyed by the name as given, so a later relationship with the same name replaces the
        // earlier one.
        commonRelationships.put(name, r);
    }

    /**
     * Returns null when the class is not found. The cast is unchecked, so callers must check the
     * type themselves, as registerCommonRelationships does with Resource.class.isAssignableFrom.
     */
    private Class<? extends ResourceNode> getNodeClassForName(String className) {
        try {
            return (Class<? extends ResourceNode>) Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

}
