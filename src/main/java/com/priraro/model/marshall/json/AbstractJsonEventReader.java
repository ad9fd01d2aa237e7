/*
 * Turns a stream of JSON tokens, pulled through one shared JsonReaderAdapter, into resource nodes
 * and entities built by an EntityCreator. parseNode drives the work: it walks an object's members
 * and lets the magnet-uri, magnet-type and _projection-type members pick or change the target
 * class and its schemas. It sends nested objects to parseObject and arrays to parseArray, and
 * these recurse back into parseNode or parseAttributeList. Data values are handed to the
 * DataReadHandler set through setDataHandler rather than stored, and the token methods at the end
 * all forward to the same adapter, so every step advances one cursor in document order.
 */
package com.priraro.model.marshall.json;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeContainerWriteable;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.Data;
import com.priraro.attributes.api.DataReadHandler;
import com.priraro.base64.Base64;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.SimpleReference;
import com.priraro.core.NanoServices;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.model.api.EntityCreator;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceNodeWriteable;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.ResourceWriteable;
import com.priraro.model.api.common.AttributeTypeBuilderFactory;
import com.priraro.model.api.projection.ResourceProjection;
import com.priraro.model.api.relations.RelationshipDefinition;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.api.relations.RelationshipsWriteable;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.marshall.JsonBeanReader;
import com.priraro.model.beans.marshall.JsonReaderAdapter;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.beans.spi.ObjectFactoryMapper;
import com.priraro.model.spi.marshallers.NameFilter;
import com.priraro.model.spi.marshallers.common.LogMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract reader implementation for JSON representations.
 */
public abstract class AbstractJsonEventReader implements JsonEventReader {

    /**
     * Helper to avoid instantiating static fields until needed.
     */
    public static class Lazy {
        /**
         * Holder idiom: LOG is initialised only when Lazy is first touched, which happens when the
         * first warning is logged, so readers that never log never load the messages.
         */
        public static final LogMessages LOG = PlatformLogMessages.get(LogMessages.class);
    }

    /**
     * Builds every node, entity, copy and projection, and supplies the attribute schema for nested
     * node classes.
     */
    protected EntityCreator entityCreator;
    /**
     * Passed to each new JsonBeanReader that getBeanReader makes.
     */
    protected ObjectFactoryMapper objectFactoryMapper;
    /**
     * Receives Data values as reference strings; while this is null, Data members are dropped and
     * a lossy-marshalling warning is logged instead.
     */
    protected DataReadHandler dataReadHandler;
    /**
     * Consulted by accept() for member names that the schema does not know; null means every such
     * name is kept.
     */
    protected NameFilter nameFilter;

    @Override
    public void setDataHandler(DataReadHandler dataReadHandler) {
        this.dataReadHandler = dataReadHandler;
    }

    @Override
    public void setNameFilter(NameFilter filter){
      this.nameFilter = filter;
    }

    /**
     * Shared token cursor: every consume and get method forwards here, so a nested parse continues
     * from wherever the previous call stopped.
     */
    protected JsonReaderAdapter jsonReaderAdapter;

    /**
     * Handed to the adapter and to each bean reader to decode inline Data content.
     */
    protected Base64 base64;

    public AbstractJsonEventReader(Base64 base64,
                                   EntityCreator entityCreator,
                                   JsonReaderAdapter jsonReaderAdapter,
                                   ObjectFactoryMapper mapper){
        this.base64 = base64;
        this.entityCreator = entityCreator;
        this.jsonReaderAdapter = jsonReaderAdapter;
        this.objectFactoryMapper = mapper;
    }



    @Override
    public ResourceNodeWriteable parseEntity(Class<?> toRead) throws MarshallingException {
        // A null schema defers the choice of class: it comes from toRead, or from type members
        // that appear in the JSON object itself.
        return parseNode(toRead, (AttributeSchema) null);
    }

    @Override
    public ResourceNodeWriteable parseNode() throws MarshallingException {
        // With neither a class nor a schema, the result is a generic Resource unless the object
        // carries magnet-uri, magnet-type or _projection-type.
        return parseNode(null, (AttributeSchema) null);
    }

    private ResourceSchemaProvider getSchemaForType(String type) {
        // Looks the provider up by type name in the global service registry; only the magnet-type
        // branch of parseNode checks the result for null before using it.
        return NanoServices.getGlobalInstance().lookup(ResourceSchemaProvider.class, type);
    }

    private boolean isMagnetUriOrType(String attributeName) {
        // Reserved members that carry type or identity rather than attribute data; parseNode
        // handles them before any schema lookup and never stores them as attributes.
        return attributeName.equals("magnet-type") ||
                attributeName.equals("magnet-uri") ||
                attributeName.equals("_projection-type");
    }

    private Class<? extends ResourceNode> getToRead(String className) {
        try {
            // The cast is unchecked, so the loaded class is not verified to be a ResourceNode
            // here; a class that cannot be found becomes an unchecked PlatformRuntimeException.
            return (Class<? extends ResourceNode>) Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new PlatformRuntimeException("Unable to load required interface " + className, e);
        }
    }

    private void parseArray(String attributeName, AttributeSchema attrSchema,
                            AttributeContainerWriteable attrContainer,
                            RelationshipSchema relationSchema, RelationshipsWriteable relations) throws MarshallingException {
        // Consumes the opening bracket so that the first element, or the closing bracket of an
        // empty array, is the next token.
        consumeStartArray();
        // A schema attribute takes precedence over any relationship of the same name.
        AttributeType<?> attrType = getAttrType(attributeName, attrSchema);
        if(attrType != null) {
            parseAttributeArray(attrContainer, attrType);
        } else {
            // Callers treat getTokenType as a peek: this token decides how an array without a
            // schema attribute is read, and an empty array shows TOKEN_TYPE_END_ARRAY here.
            int tokenType = getTokenType();
            RelationshipDefinition rd = null;
            if(relationSchema != null) {
                rd = relationSchema.getRelationshipDefinition(attributeName);
            }

            if(rd == null) {
                // With no relationship definition, the first element decides the shape: objects
                // give a list of nodes, anything else a list of strings.
                if(tokenType == TOKEN_TYPE_START_OBJECT) {
                    //since relationships are objects here, treat this as a list of relationships!
                    AttributeType<?> listAttrType = AttributeTypeBuilderFactory.getAttributeTypeBuilder(Resource.class, null).name(attributeName);
                    // A Resource element type makes parseAttributeList call parseNode for each
                    // object element.
                    List<?> listToSet = parseAttributeList(attrContainer, attributeName, listAttrType);
                    // An empty array of objects is dropped: neither an attribute nor a relation is
                    // created.
                    if(!listToSet.isEmpty()) {
                        // Only the first element is tested; if it is a Resource and a relationship
                        // container exists, every element is added as a related entity, so
                        // [{...},{...}] under "friends" becomes two relations in array order.
                        ResourceNode first = (ResourceNode)listToSet.get(0);
                        if(relations != null && Resource.class.isInstance(first)) {
                            //if its an entity,  make a relation.
                            for(Object entityObject : listToSet) {
                                relations.addRelated(attributeName,(Resource) entityObject);
                            }
                        } else {
                            //not entities, or no relationships here, so keep the list as a plain attribute
                            attrContainer.setAttribute(attributeName, listToSet);
                        }
                    }
                } else {
                    //untyped array, handled as a list of strings.
                    AttributeType<?> listAttrType = AttributeTypeBuilderFactory.getAttributeTypeBuilder(String.class, null).name(attributeName);
                    // Scalars in an unschematized array come back through the String converter, so
                    // [1, 2] is stored as a list of two strings.
                    List<?> listToSet = parseAttributeList(attrContainer, attributeName, listAttrType);
                    attrContainer.setAttribute(attributeName, listToSet);
                }
            } else {
                // A schema relationship that receives an array must be multi-valued; a
                // single-valued one rejects the array with a MarshallingException.
                if(!rd.isMultiValued()) {
                    throw new MarshallingException("Unrecognized array type for " + attributeName);
                }
                while(tokenType != TOKEN_TYPE_END_ARRAY) {
                    if(tokenType == TOKEN_TYPE_START_OBJECT) {
                        // Each object element is parsed as the relationship's target entity class
                        // and added in array order.
                        Resource toAdd = Resource.class.cast(parseEntity(rd.getToEntityClass()));
                        relations.addRelated(attributeName, toAdd);
                    }
                    tokenType = getTokenType();
                }
            }
        }

        // Pairs with consumeStartArray above; each branch stops on the closing bracket without
        // consuming it.
        consumeEndArray();
    }

    private void parseAttributeArray(AttributeContainerWriteable attrContainer,
                                     AttributeType<?> attrType) throws MarshallingException {
        String attrKey = attrType.getName();
        // The element type is built from the schema attribute's component class, so each element
        // is converted to that class rather than left as text.
        AttributeType<?> listAttrType = AttributeTypeBuilderFactory.getAttributeTypeBuilder(attrType.getComponentClass(), null);
        List<?> listToSet = parseAttributeList(attrContainer, attrKey, listAttrType);
        attrContainer.setAttribute(attrKey, listToSet);
    }

    @Override
    public List<?> parseAttributeList(AttributeType<?> listAttrType) throws MarshallingException {
        // With no container or name, Data scalars are registered against nulls; they never enter
        // the returned list either way.
        return parseAttributeList(null, null, listAttrType);
    }

    @Override
    public List<?> parseAttributeList(AttributeContainerWriteable attrContainer, String attributeName, AttributeType<?> listAttrType) throws MarshallingException {
        int tokenType;
        AttributeSchema elementSchema = null;
        Object toAdd = null;
        boolean isEnum = false;
        ObjectFactory objectFactory = null;
        // The element kind is settled once before the loop: node classes get their schema, enums
        // skip the bean factory, and other classes try an ObjectFactory for bean elements.
        boolean isListOfNodes = ResourceNode.class.isAssignableFrom(listAttrType.getActualClass());
        if(isListOfNodes) {
            Class<? extends ResourceNode> actualNodeClass = (Class<? extends ResourceNode>) listAttrType.getActualClass();
            elementSchema = entityCreator.getAttributeSchema(actualNodeClass);
        } else {
            isEnum = Enum.class.isAssignableFrom(listAttrType.getActualClass());
            if (!isEnum) {
                objectFactory = ObjectFactory.tryGet(listAttrType.getActualClass());
            }
        }

        List<Object> listToSet = new ArrayList<>();
        // Stops on the closing bracket without consuming it; the caller consumes it.
        while((tokenType = getTokenType()) != TOKEN_TYPE_END_ARRAY) {
            // Reset per element so that an element producing nothing does not add the previous
            // element's value again.
            toAdd = null;
            switch(tokenType) {
                // start of an object
                case TOKEN_TYPE_START_OBJECT:
                    // Object elements are tried as nodes first, then as beans, then as inline
                    // Data, in that order.
                    if(isListOfNodes) {
                        toAdd = parseNode(listAttrType.getActualClass(), elementSchema);
                        break;
                    }
                    else if ( objectFactory != null){
                        toAdd = parseBean(objectFactory, dataReadHandler);
                        break;
                    } else if (Data.class.isAssignableFrom(listAttrType.getActualClass())) {
                        toAdd = jsonReaderAdapter.parseInlineData(base64);
                        break;
                    }

                    // An object element matching none of node, bean or Data is rejected with the
                    // attribute name.
                    throw new MarshallingException("Error parsing: " + attributeName);


                // start of a nested array
                case TOKEN_TYPE_START_ARRAY:
                    // A nested array is read as a list of strings whatever the outer element type,
                    // so [[1,2]] yields one element that is itself a list of two strings.
                    consumeStartArray();
                    toAdd = parseAttributeList(AttributeTypeBuilderFactory.getAttributeTypeBuilder(String.class, null).build());
                    consumeEndArray();
                    break;

                default:
                    // A scalar where a node or bean is expected throws an unchecked
                    // PlatformRuntimeException, not a MarshallingException.
                    if(isListOfNodes || objectFactory != null) {
                        throw new PlatformRuntimeException("Error parsing: "
                                + (elementSchema != null ? elementSchema.getType() : attributeName));
                    } else if(Data.class.isAssignableFrom(listAttrType.getActualClass())) {
                        // The scalar is a Data reference string; it goes to the handler and
                        // nothing is added to the list.
                        String contentString =  getAttributeContent();
                        if(dataReadHandler != null) {
                            dataReadHandler.registerDataReference(attrContainer, attributeName, contentString);
                        } else {
                            Lazy.LOG.dataMarshallingIsLossy(DataReadHandler.class);
                        }
                    } else {
                        String contentString = getAttributeContent();
                        // Converted by the list's own value converter; if the enum converter
                        // yields null, the raw text is kept so the element is still added as a
                        // string.
                        toAdd = listAttrType.getValueConverter().valueOf(contentString);
                        if(isEnum && toAdd == null) {
                            toAdd = contentString;
                        }
                    }
            }

            // Null results and registered Data references are left out, so the returned list can
            // be shorter than the JSON array.
            if(toAdd != null) {
                listToSet.add(toAdd);
            }

        }
        return listToSet;

    }

    /**
     * Protected so subclasses can supply a differently configured reader; a new reader is made for
     * each bean element.
     */
    protected JsonBeanReader getBeanReader(){
        return new JsonBeanReader(base64, objectFactoryMapper);
    }
    private Object parseBean(ObjectFactory objectFactory, DataReadHandler handler) throws MarshallingException {
        JsonBeanReader beanReader = getBeanReader();
        try {
            // The bean reader consumes the object from the same adapter; an IOException is wrapped
            // so callers see only MarshallingException.
            return beanReader.read(jsonReaderAdapter, objectFactory, handler);
        } catch ( IOException e ){
            throw new MarshallingException(e);
        }
    }

    /**
     * Reads one JSON object into a node. With a schema, the node is built before the first member;
     * without one, creation waits for the first member that needs a container, so type members
     * placed first can choose the class without a copy. A type member arriving after the node
     * exists installs the new schemas and copies the partly filled node into the new class, and
     * the local container references are refreshed so later members land in the copy. An object
     * with no members and no schema returns null.
     */
    private ResourceNodeWriteable parseNode(Class<?> toRead, AttributeSchema attrSchema) throws MarshallingException {
        // isEntity follows toRead and is recomputed each time a type member changes toRead.
        boolean isEntity = checkIsEntity(toRead);
        boolean isProjection = false;


        RelationshipSchema relationSchema = null;
        RelationshipsWriteable relationContainer = null;

        ResourceNodeWriteable workEntity = null;
        AttributeContainerWriteable attrContainer = null;


        if(null != attrSchema) {
            // The schema's entity class overrides the toRead argument, and the schema is replaced
            // by the one the new container holds.
            toRead = getToRead(attrSchema.getEntityClass());
            workEntity = createWorkEntity(toRead, isEntity);
            attrContainer = workEntity.getAttributeContainerWriteable();
            attrSchema = attrContainer.getAttributeSchema();
            if(isEntity) {
                ResourceWriteable entityToRead = (ResourceWriteable)workEntity;
                relationContainer = entityToRead.getRelationshipsContainerWriteable();
                relationSchema = relationContainer.getRelationshipSchema();
            }
        }

        // Consumes the opening brace; the loop then reads one member per pass until the adapter
        // reports the object finished.
        consumeStart();
        while(!isDocumentFinished()) {
            String attributeName = getAttributeName();
            int tokenType = getTokenType();

            if(TOKEN_TYPE_START_OBJECT == tokenType || TOKEN_TYPE_START_ARRAY == tokenType) {
                // Nested values need a container, so the node is created now from whatever toRead
                // holds.
                if(workEntity == null) {
                    workEntity = createWorkEntity(toRead, isEntity);
                    attrContainer = workEntity.getAttributeContainerWriteable();
                    attrSchema = attrContainer.getAttributeSchema();
                    isEntity = checkIsEntity(toRead);
                    if(isEntity) {
                        ResourceWriteable entityToRead = (ResourceWriteable)workEntity;
                        relationSchema = entityToRead.getRelationships().getRelationshipSchema();
                        relationContainer = entityToRead.getRelationshipsContainerWriteable();
                    }
                }
                // The nested value's opening token is still unread; parseObject and parseArray
                // consume it themselves.
                if(tokenType == TOKEN_TYPE_START_OBJECT) {
                    parseObject(attributeName, attrSchema, attrContainer, relationSchema, relationContainer);
                } else {
                    parseArray(attributeName, attrSchema, attrContainer, relationSchema, relationContainer);
                }
            } else {
                //TODO: refer to value string constants
                if(isMagnetUriOrType(attributeName)) {
                    // Type members are read as plain strings and each branch ends with continue,
                    // so they are never stored as attributes.
                    String contentString = getAttributeContent();
                    if(attributeName.equals("magnet-uri")) {
                        // The URI's entity type selects the schema provider, and a magnet-uri
                        // marks the node as an entity whatever class was requested.
                        MagnetUri magnetUri = MagnetUri.create(contentString);

                        //get all the schema stuff you need for stuff
                        ResourceSchemaProvider provider = getSchemaForType(magnetUri.getEntityType());
                        attrSchema = provider.getAttributeSchema();
                        relationSchema = provider.getRelationshipSchema();

                        toRead = getToRead(attrSchema.getEntityClass());
                        isEntity = true;

                        // TODO: won't work for data, will only work for things that extend resource that we've called sync on
                        // TODO: for data, we'll just have to assume its synced.. I guess since we're not putting that in an enumeration yet
                        //assume we have a synced entity, not a dead node, and not a dirty entity with magnet URI, at least not for now
                        //so if we have a string MagnetUri, assume its a synced entity?
                        ResourceWriteable entityToRead;
                        // When no member came first, the entity is created directly with its URI;
                        // otherwise the existing node gets the URI and, if its class differs,
                        // takes the new schemas and is copied into toRead's class.
                        if(workEntity == null) {
                            entityToRead = entityCreator.createEntity((Class<? extends Resource>)toRead, contentString);
                        } else {
                            entityToRead = ResourceWriteable.class.cast(workEntity);
                            entityToRead.setMagnetUri(MagnetUri.create(contentString));
                            if(!toRead.isInstance(workEntity)){
                                //different type, so copy, otherwise, assume we have the right type
                                workEntity.getAttributeContainerWriteable().setSchema(attrSchema);
                                entityToRead.getRelationshipsContainerWriteable().setRelationshipSchema(relationSchema);
                                entityToRead = entityCreator.createEntityFromEntity((Class<? extends Resource>)toRead,entityToRead);
                            }
                        }
                        // The copy is a new object, so both containers are fetched again; the old
                        // ones would otherwise receive the remaining members.
                        workEntity = entityToRead;
                        attrContainer = workEntity.getAttributeContainerWriteable();
                        relationContainer = entityToRead.getRelationshipsContainerWriteable();
                        continue;
                    }
                    else if(attributeName.equals("magnet-type")) {
                        // A magnet-type naming java.util.Map finds no provider, so the node keeps
                        // its current class and schemas, a generic Resource when no class was
                        // requested.
                        ResourceSchemaProvider provider = Map.class.getName().equals(contentString) ? null : getSchemaForType(contentString);
                        if(null != provider) {
                            attrSchema = provider.getAttributeSchema();
                            relationSchema = provider.getRelationshipSchema();

                            toRead = getToRead(attrSchema.getEntityClass());
                            isEntity = checkIsEntity(toRead);
                        }

                        if(workEntity == null) {
                            workEntity = createWorkEntity(toRead, isEntity);
                        } else if(null != provider && !toRead.isInstance(workEntity)){
                            // The new schemas are installed on the old node before it is copied
                            // into toRead's class.
                            if (isEntity) {
                                ResourceWriteable entityToRead = ResourceWriteable.class.cast(workEntity);
                                entityToRead.getRelationshipsContainerWriteable().setRelationshipSchema(provider.getRelationshipSchema());
                            }
                            workEntity.getAttributeContainerWriteable().setSchema(attrSchema);
                            workEntity = copyWorkEntity(toRead, isEntity, workEntity);
                        }

                        attrContainer = workEntity.getAttributeContainerWriteable();
                        // Non-entities keep the relationship container they had, which is null
                        // unless an earlier step set it.
                        if(isEntity) {
                            ResourceWriteable entityToRead = ResourceWriteable.class.cast(workEntity);
                            relationContainer = entityToRead.getRelationshipsContainerWriteable();
                        }
                        continue;
                    } else if (attributeName.equals("_projection-type")) {
                        //we have a projection, and that means we're going to return the
                        //proper entity projection at the end
                        ResourceSchemaProvider provider = getSchemaForType(contentString);
                        attrSchema = provider.getAttributeSchema();
                        toRead = getToRead(attrSchema.getEntityClass());
                        isEntity = checkIsEntity(toRead);
                        if(workEntity == null) {
                            workEntity = createWorkEntity(toRead, isEntity);
                        } else if(!toRead.isInstance(workEntity)){
                            workEntity.getAttributeContainerWriteable().setSchema(attrSchema);
                            workEntity = copyWorkEntity(toRead, isEntity, workEntity);
                        }
                        attrContainer = workEntity.getAttributeContainerWriteable();
                        isProjection = true;
                        continue;
                    }
                }

                //TODO:  Can this be moved even earlier, like the top of the loop?
                if(workEntity == null) {
                    // Reached by the first plain scalar member when no schema or type member has
                    // created the node; later members reuse it.
                    workEntity = createWorkEntity(toRead, isEntity);
                    attrContainer = workEntity.getAttributeContainerWriteable();
                    attrSchema = attrContainer.getAttributeSchema();
                    isEntity = checkIsEntity(toRead);
                    if(isEntity) {
                        ResourceWriteable entityToRead = (ResourceWriteable)workEntity;
                        relationSchema = entityToRead.getRelationships().getRelationshipSchema();
                        relationContainer = entityToRead.getRelationshipsContainerWriteable();
                    }
                }

                AttributeType<?> attrType = getAttrType(attributeName, attrSchema);
                if(attrType != null) {
                    Object contentValue;
                    Class<?> contentClass;
                    // Reference attributes hold their value inside a SimpleReference; a JSON null
                    // becomes a reference to null rather than an absent attribute.
                    if (attrType.getActualType() == AttributeType.Type.REFERENCE) {
                        contentClass = attrType.getComponentClass();
                        final Object contentObject;
                        // The null token is consumed here because no content string is read for
                        // it.
                        if ( getTokenType() == TOKEN_TYPE_NULL ){
                            consumeNull();
                            contentObject = null;
                        } else {
                            // The content is read with the component class as the expected type
                            // and converted by the component value converter.
                            String contentString = getAttributeContent(contentClass);
                            contentObject = attrType.getComponentValueConverter().valueOf(contentString);
                            // A Data reference string goes to the handler and the attribute is
                            // left unset; without a handler it is logged and dropped.
                            if (Data.class.isAssignableFrom(contentClass)) {
                                if (dataReadHandler != null) {
                                    dataReadHandler.registerDataReference(attrContainer, attributeName, contentString);
                                    continue;
                                } else {
                                    Lazy.LOG.dataMarshallingIsLossy(DataReadHandler.class);
                                    continue;
                                }

                            }
                        }
                        contentValue = new SimpleReference<>(contentObject);
                    } else {
                        contentClass = attrType.getActualClass();
                        // Data content stays as the raw string so that the handler below can
                        // resolve it.
                        if (Data.class.isAssignableFrom(contentClass)) {
                            contentValue = getAttributeContent(String.class);
                        } else {
                            // Other values are converted by the attribute's type, as list elements
                            // and references are, so an Integer attribute is not read back as text.
                            String contentString = getAttributeContent(contentClass);
                            contentValue = null == contentString ? null : attrType.getValueConverter().valueOf(contentString);
                        }
                    }

                    // Data attributes are registered by their reference string instead of being
                    // set, and the member ends here either way.
                    if (Data.class.isAssignableFrom(contentClass)) {
                        if (dataReadHandler != null) {
                            dataReadHandler.registerDataReference(attrContainer, attributeName, (String) contentValue);
                            continue;
                        } else {
                            Lazy.LOG.dataMarshallingIsLossy(DataReadHandler.class);
                            continue;
                        }
                    }

                    // Stored under the schema's name for the attribute.
                    String attrKey = attrType.getName();
                    attrContainer.setAttribute(attrKey, contentValue);
                } else {
                    // Members the schema does not know are kept as their content string, and only
                    // when the name filter accepts the name.
                    String contentString = getAttributeContent();
                    if(accept(attributeName)) {
                      attrContainer.setAttribute(attributeName, contentString);
                    }
                }
            }
        }
        // Consumes the closing brace so the caller's cursor is positioned after this object.
        consumeEnd();

        // The projection is built from the names of the attributes actually set, so members absent
        // from the JSON and Data members registered with the handler are not included.
        if(isProjection) {
          Set<String> attributes = workEntity.getAttributeContainer().getAttributes().keySet();
          workEntity = entityCreator.createResourceProjection(workEntity,attributes);
        }
        return workEntity;
    }

  protected boolean accept(String attributeName) {
    // With no filter every name is accepted.
    return null == nameFilter ? true : nameFilter.accept(attributeName);
  }

  private boolean checkIsEntity(Class<?> toRead) {
        // Null-safe, so an unknown class is treated as a plain node rather than an entity.
        return toRead != null && Resource.class.isAssignableFrom(toRead);
    }

    private ResourceNodeWriteable createWorkEntity(Class<?> toRead, boolean entity) {
        // Without a concrete class, or for the projection interface itself, a generic Resource
        // entity is created even when entity is false.
        if(toRead == null || toRead == ResourceProjection.class) {
            //we could potentially return entities that do not have attributes set
            //and then all of this would work just fine.  We're trying to do this at runtime
            //so we need to make decisions on what to do when we don't have a clear type.
            return entityCreator.createEntity(Resource.class);
        }
        if(entity) {
            return entityCreator.createEntity((Class<? extends Resource>)toRead);
        }
        // The cast to a writeable node is unchecked.
        return (ResourceNodeWriteable)entityCreator.createNode((Class<? extends ResourceNode>) toRead);
    }

    private ResourceNodeWriteable copyWorkEntity(Class<?> toRead, boolean entity, ResourceNodeWriteable toCopy) {
        // Copying needs a target class; a null one is rejected with a hint to supply magnet-type
        // or magnet-uri.
        if(toRead == null) {
            throw new IllegalArgumentException("Unable to determine node type, specify magnet-type or magnet-uri");
        }
        ResourceNodeWriteable toReturn = null;
        if(entity) {
            Resource entityToCopy = Resource.class.cast(toCopy);
            toReturn = entityCreator.createEntityFromEntity((Class<? extends Resource>)toRead,entityToCopy);
        } else {
            toReturn = entityCreator.createNodeFromNode((Class<? extends ResourceNode>)toRead, (ResourceNode)toCopy);
        }
        // The copy may carry Data values that were set directly; these are turned into handler
        // registrations.
        checkForDataProperties(toReturn);
        return toReturn;
    }

    private void checkForDataProperties(ResourceNodeWriteable toReturn) {
        AttributeContainerWriteable attributeContainerWriteable = toReturn.getAttributeContainerWriteable();
        AttributeSchema attributeSchema = attributeContainerWriteable.getAttributeSchema();
        // Only schemas that declare Data attributes are scanned, and only attributes whose actual
        // class is Data are examined.
        if ( attributeSchema != null && attributeSchema.hasDataAttributes() ) {
            for ( AttributeType<?> attributeType : attributeSchema.getAttributes() ){
                if ( Data.class.isAssignableFrom(attributeType.getActualClass())){
                    String attributeName = attributeType.getName();
                    Data dataValue = (Data) attributeContainerWriteable.getValue(attributeName);
                    // Unset Data attributes need nothing registered.
                    if ( dataValue == null ){
                        continue;
                    }
                    if ( dataReadHandler == null ){
                        Lazy.LOG.dataMarshallingIsLossy(DataReadHandler.class);
                        continue;
                    }
                    try {
                        // getDataString reads the whole stream and throws IllegalArgumentException
                        // for any MIME type other than text/plain.
                        String value = getDataString(dataValue);
                        // Guards against a null string, so only real content is registered and
                        // cleared.
                        if ( String.class.isInstance(value)){
                            dataReadHandler.registerDataReference(attributeContainerWriteable,attributeType.getName(), value);
                            //We need to remove the attribute to properly mark if as dirty after
                            //registering
                            attributeContainerWriteable.setAttribute(attributeName,null);
                        }
                    } catch(IOException e){
                        // Stream read failures surface as an unchecked PlatformRuntimeException.
                        throw new PlatformRuntimeException(e);
                    }
                }

            }
        }
    }

    private AttributeType<?> getAttrType(String attributeName, AttributeSchema attrSchema) {
        // A null schema makes every name unknown, so callers fall back to relationships, untyped
        // lists or raw strings.
        return (attrSchema != null) ? attrSchema.getTypeForAttributeName(attributeName) : null;
    }

    /**
     * Handles a member whose value is an object: schema attributes get a node, inline Data or a
     * reference to either; relationship names get one related entity; other names get a generic
     * node if the name filter accepts them.
     */
    private void parseObject(String attributeName, AttributeSchema attrSchema,
                             AttributeContainerWriteable attrContainer, RelationshipSchema relationSchema,
                             RelationshipsWriteable relations) throws MarshallingException {
        AttributeType<?> attrType = getAttrType(attributeName, attrSchema);
        if(attrType != null) {
            String attrKey = attrType.getName();
            Object toSet;
            boolean isReference = false;
            final Class actualClass;
            if(attrType.getActualType() == AttributeType.Type.REFERENCE) {
                isReference = true;
                actualClass = attrType.getComponentClass();
            } else {
                actualClass = attrType.getActualClass();
            }
            // Inline Data is decoded from the object by the adapter instead of being parsed as a
            // node.
            if ( Data.class.isAssignableFrom(actualClass)){
                toSet = jsonReaderAdapter.parseInlineData(base64);
            } else {
                // Passing the nested class's schema makes parseNode build that class before
                // reading its members.
                AttributeSchema nodeSchema = entityCreator.getAttributeSchema(actualClass);
                toSet = parseNode(actualClass, nodeSchema);
            }
            if(isReference) {
                attrContainer.setAttribute(attrKey, new SimpleReference<>(toSet));
            } else {
                attrContainer.setAttribute(attrKey, toSet);
            }

        } else {
            // With no relationships at all, an unknown object becomes a generic node; a container
            // that refuses it with IllegalArgumentException only logs the loss.
            if(relationSchema == null) {
                ResourceNode toSet = parseNode(ResourceNode.class, (AttributeSchema)null);
                if(accept(attributeName)) {
                    try {
                        attrContainer.setAttribute(attributeName, toSet);
                    } catch (IllegalArgumentException e) {
                        Lazy.LOG.dataMarshallingIsLossy(attributeName, e);
                    }
                }
            } else {
                RelationshipDefinition rd = relationSchema.getRelationshipDefinition(attributeName);
                if(rd != null) {
                    // maybe do check that its not multi valued and we already have the related entity
                    // right now we are throwing it away
                    if(rd.isMultiValued()) {
                        throw new MarshallingException("Unrecognized array type for " + attributeName);
                    }
                    // The related entity is read as the definition's target class and set with
                    // setRelated.
                    Resource toAdd = Resource.class.cast(parseEntity(rd.getToEntityClass()));
                    relations.setRelated(attributeName, toAdd);
                } else {
                    // Unlike the branch without relationships, an IllegalArgumentException from
                    // setAttribute is not caught here and propagates.
                    ResourceNode toSet = parseNode(ResourceNode.class, (AttributeSchema)null);
                    if(accept(attributeName)) {
                        attrContainer.setAttribute(attributeName, toSet);
                    }
                }
            }
        }
    }


    @Override
    public void consumeStart() throws MarshallingException {
        // The token methods from here on only forward to the shared adapter; as public members
        // they let subclasses change token handling in one place.
        jsonReaderAdapter.consumeStart();
    }

    @Override
    public void consumeEnd() throws MarshallingException {
        jsonReaderAdapter.consumeEnd();
    }

    @Override
    public void consumeNull() throws MarshallingException {
        jsonReaderAdapter.consumeNull();
    }

    @Override
    public void consumeStartArray() throws MarshallingException {
        jsonReaderAdapter.consumeStartArray();
    }

    @Override
    public void consumeEndArray() throws MarshallingException {
        jsonReaderAdapter.consumeEndArray();
    }

    @Override
    public boolean isDocumentFinished() throws MarshallingException {
        return jsonReaderAdapter.isDocumentFinished();
    }

    @Override
    public void finishDocument() throws MarshallingException {
        jsonReaderAdapter.finishDocument();
    }

    @Override
    public int getTokenType() throws MarshallingException {
        // Callers use this as a peek: the parse loops read the type and then consume the token
        // with a separate call.
        return jsonReaderAdapter.getTokenType();
    }

    @Override
    public String getAttributeName() throws MarshallingException {
        return jsonReaderAdapter.getAttributeName();
    }

    @Override
    public String getAttributeContent(Class<?> type) throws MarshallingException {
        return jsonReaderAdapter.getAttributeContent(type);
    }

    @Override
    public String getAttributeContent() throws MarshallingException {
       return jsonReaderAdapter.getAttributeContent();
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns no more bytes; the stream is not
     * closed here.
     */
    public static byte[] getDataBytes(Data toRead) throws IOException {
        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        InputStream readData = toRead.getInputStream();
        int bytesRead;
        byte[] buffer = new byte[1024];
        while((bytesRead = readData.read(buffer)) > 0) {
            bais.write(buffer, 0, bytesRead);
        }
        return bais.toByteArray();
    }


    public static String getDataString(Data toRead) throws IOException {
        // Only text/plain content is accepted, and the bytes are decoded with the platform default
        // charset.
        if(!toRead.getMimeType().equals("text/plain")) {
            throw new IllegalArgumentException("This only works for text base data objects");
        }
        return new String(getDataBytes(toRead));
    }

    @Override
    public Data parseInlineData(Base64 base64) throws MarshallingException {
        // Forwards to the adapter using the codec passed in, not the base64 field.
        return jsonReaderAdapter.parseInlineData(base64);
    }
}
