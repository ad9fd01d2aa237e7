/*
 * Serializes model values into a stream of JSON events by forwarding every scalar write and every
 * structural start/end call to a JsonWriterAdapter, while writeJsonAttribute picks the JSON shape
 * for each Java value. Resources and other resource nodes become objects: a header field names
 * their magnet URI or type, and their visible attributes follow. Entities written through
 * writeEntity may also carry relationships, which recurse back into writeEntity. Collections
 * become arrays, dates become converted strings, Data values go through an optional
 * DataWriteHandler, and objects with an ObjectFactory are handed to JsonBeanWriter. Callers must
 * open the enclosing object or array before calling the methods that emit fields, and must close
 * it afterwards.
 */
package com.priraro.model.marshall.json;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeContainer;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.Data;
import com.priraro.attributes.api.DataWriteHandler;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.IterableResource;
import com.priraro.common.api.Reference;
import com.priraro.converters.impl.DateStringConverter;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.projection.ResourceProjection;
import com.priraro.model.api.relations.RelationshipDefinition;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.api.relations.Relationships;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.marshall.JsonBeanWriter;
import com.priraro.model.beans.marshall.JsonWriterAdapter;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.beans.spi.ObjectFactoryMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class is not declared abstract, but its only constructor is protected, so instances come
 * from subclasses or from code in this package.
 */
public class AbstractJsonEventWriter implements JsonEventWriter {

    /**
     * Receives every low-level event in call order, so the nesting of the output is exactly the
     * sequence of start and end calls made on this class.
     */
    private final JsonWriterAdapter adapter;
    /**
     * The event methods do not use this themselves; it is only passed to each JsonBeanWriter
     * created for values that have an ObjectFactory.
     */
    private final ObjectFactoryMapper factoryMapper;

    protected AbstractJsonEventWriter(JsonWriterAdapter adapter, ObjectFactoryMapper mapper) {
        this.adapter = adapter;
        this.factoryMapper = mapper;
    }

    @Override
    public void writeFieldName(String name) throws MarshallingException {
        adapter.writeFieldName(name);
    }

    @Override
    public void writeValue(boolean fieldValue) throws MarshallingException {
        adapter.writeValue(fieldValue);
    }

    @Override
    public void writeValue(double fieldValue) throws MarshallingException {
        adapter.writeValue(fieldValue);
    }

    @Override
    public void writeValue(long fieldValue) throws MarshallingException {
        adapter.writeValue(fieldValue);
    }

    @Override
    public void writeValue(int fieldValue) throws MarshallingException {
        adapter.writeValue(fieldValue);
    }

    @Override
    public void writeValue(float fieldValue) throws MarshallingException {
        adapter.writeValue(fieldValue);
    }

    @Override
    public void writeValue(BigDecimal fieldValue) throws MarshallingException {
        adapter.writeValue(fieldValue);
    }

    @Override
    public void writeValue(Data fieldValue) throws MarshallingException {
        adapter.writeValue(fieldValue);
    }

    @Override
    public void writeValue(BigInteger fieldValue) throws MarshallingException {
        adapter.writeValue(fieldValue);
    }

    @Override
    public void writeValue(String fieldValue) throws MarshallingException {
        adapter.writeValue(fieldValue);
    }

    @Override
    public void writeValue(byte[] fieldValue) throws MarshallingException {
        adapter.writeValue(fieldValue);
    }

    /**
     * Static, so every writer instance converts dates through this one converter.
     */
    private static final DateStringConverter DATE_CONVERTER = new DateStringConverter();

    /**
     * Stays null until setDataHandler is called, and while null, Data values go straight to the
     * adapter; the current value is also passed on to JsonBeanWriter.
     */
    private DataWriteHandler dataWriteHandler = null;

    @Override
    public void setDataHandler(DataWriteHandler dataHandler) {
        // Passing null switches back to writing Data values directly through the adapter.
        this.dataWriteHandler  = dataHandler;
    }

    @Override
    public void startDocument()
            throws MarshallingException {
        adapter.startDocument();
    }

    @Override
    public void startObject()
            throws MarshallingException {
        adapter.startObject();
    }

    @Override
    public void startNamedObject(String objectName)
            throws MarshallingException {
        adapter.startNamedObject(objectName);
    }

    @Override
    public void endObject()
            throws MarshallingException {
        adapter.endObject();
    }

    @Override
    public void startArray(String string)
            throws MarshallingException {
        adapter.startArray(string);
    }

    @Override
    public void startArray()
            throws MarshallingException {
        adapter.startArray();
    }

    @Override
    public void endArray()
            throws MarshallingException {
        adapter.endArray();
    }

    @Override
    public void finishDocument() throws MarshallingException {
        adapter.finishDocument();
    }

    @Override
    public void writeField(String name, Object firstAttributeValue) throws MarshallingException {
        // The name is written first, then the value is routed through writeJsonAttribute, so a
        // collection or resource value becomes a nested array or object under this name and a null
        // value becomes a JSON null.
        writeFieldName(name);
        writeJsonAttribute(firstAttributeValue);
    }

    @Override
    public void writeFieldValue(Object v) throws MarshallingException {
        adapter.writeFieldValue(v);
    }

    @Override
    public void writeArray(String name, Collection<? extends Object> attributeList) throws MarshallingException {
        // Elements are dispatched one by one through writeJsonAttribute, so an element that is
        // itself a list becomes an unnamed nested array inside this named one; an empty collection
        // yields an empty array.
        startArray(name);
        writeArrayContents(attributeList);
        endArray();
    }

    /**
     * Writes each element in the collection's iteration order and neither opens nor closes an
     * array; its callers do that around it.
     */
    private void writeArrayContents(Collection<? extends Object> attributeList) throws MarshallingException {
        for (Object value : attributeList) {
            writeJsonAttribute(value);
        }
    }

    /**
     * Chooses the JSON form of a value by testing its type in a fixed order, and the first match
     * wins: null, Reference, Boolean and the numeric wrappers, Date, Collection, Data, byte[],
     * ResourceNode, a bean with an ObjectFactory, and finally toString. The order matters; for
     * example, a ResourceNode that is also a Collection is written as an array.
     */
    protected void writeJsonAttribute(Object firstAttributeValue) throws MarshallingException {
        if (null == firstAttributeValue) {
            writeNullValue();
            return;
        }

        Class<?> attrClazz = firstAttributeValue.getClass();

        // The Reference is unwrapped and its target written in its place, recursively, so a
        // reference to a reference to 5L ends up as the number 5, and a reference whose get
        // returns null becomes a JSON null.
        if (Reference.class.isInstance(firstAttributeValue)) {
            @SuppressWarnings("rawtypes")
            Reference myRef = Reference.class.cast(firstAttributeValue);

            writeJsonAttribute(myRef.get());
            return;
        }
        if (attrClazz.isAssignableFrom(Boolean.class)) {
            writeValue(((Boolean) firstAttributeValue).booleanValue());
            return;
        }
        if (attrClazz.isAssignableFrom(Long.class)) {
            writeValue(((Long) firstAttributeValue).longValue());
            return;
        }
        if (attrClazz.isAssignableFrom(BigDecimal.class)) {
            writeValue((BigDecimal)firstAttributeValue);
            return;
        }

        if (attrClazz.isAssignableFrom(BigInteger.class)) {
            writeValue((BigInteger)firstAttributeValue);
            return;
        }
        if (attrClazz.isAssignableFrom(Integer.class)) {
            writeValue(((Integer) firstAttributeValue).intValue());
            return;
        }
        // Byte and Short are widened to int before writing, so a Byte holding 7 is written exactly
        // like the Integer 7.
        if (attrClazz.isAssignableFrom(Byte.class)) {
            writeValue(((Byte) firstAttributeValue).intValue());
            return;
        }
        if (attrClazz.isAssignableFrom(Short.class)) {
            writeValue(((Short) firstAttributeValue).intValue());
            return;
        }
        if (attrClazz.isAssignableFrom(Float.class)) {
            writeValue(((Float) firstAttributeValue).floatValue());
            return;
        }
        if (attrClazz.isAssignableFrom(Double.class)) {
            writeValue(((Double) firstAttributeValue).doubleValue());
            return;
        }
        // Dates are written as strings through the shared converter, never as JSON numbers;
        // subclasses such as java.sql.Timestamp too.
        if (Date.class.isAssignableFrom(attrClazz)) {
            Date toWrite = (Date) firstAttributeValue;
            String stringToWrite = DATE_CONVERTER.objectToString(toWrite);
            writeValue(stringToWrite);
            return;
        }
        // Unlike writeArray, this opens an unnamed array directly on the adapter, which is the
        // right form for a value that already follows a field name or sits inside another array.
        if (firstAttributeValue instanceof Collection<?>) {
            adapter.startArray();
            writeArrayContents((Collection<? extends Object>) firstAttributeValue);
            adapter.endArray();
            return;
        }
        // With a handler installed, the identifier it returns is written as a string, and the
        // value's toString is used when it returns null; without a handler, the Data object goes
        // to the adapter's own Data overload.
        if (Data.class.isInstance(firstAttributeValue)) {
            if (dataWriteHandler != null) {
                // see if the write handler can handle this
                String contentIdentifier = dataWriteHandler.handleDataAttribute((Data) firstAttributeValue);

                if (contentIdentifier != null) {
                    writeValue(contentIdentifier);
                } else {
                    writeValue(firstAttributeValue.toString());
                }
            } else {
                writeValue((Data) firstAttributeValue);
            }

            return;
        }
        // Only byte[] passes this test, because a primitive class is assignable only from itself;
        // the array goes to the adapter's byte[] overload instead of being written element by
        // element.
        if (attrClazz.isArray() && attrClazz.getComponentType().isAssignableFrom(byte.class)) {
            writeValue((byte[]) firstAttributeValue);
            return;
        }

        // can this item be marshalled as an object
        if (ResourceNode.class.isAssignableFrom(attrClazz)) {
            // Opens an object and writes one header field before the attributes: a projection gets
            // _projection-type with its schema type, a Resource gets magnet-uri when it has one
            // and magnet-type otherwise, and any other node gets magnet-type. Unlike writeEntity,
            // this path never writes relationships.
            startObject();
            if (ResourceProjection.class.isAssignableFrom(attrClazz)) {
                ResourceProjection projection = ResourceProjection.class.cast(firstAttributeValue);

                writeField("_projection-type", projection.getAttributeContainer().getAttributeSchema().getType());
            } else if (Resource.class.isAssignableFrom(attrClazz)) {
                Resource toWrite = Resource.class.cast(firstAttributeValue);
                MagnetUri magnetURI = toWrite.getMagnetUri();

                if (magnetURI != null) {
                    writeField("magnet-uri", magnetURI.toString());
                } else {
                    writeField("magnet-type", toWrite.getAttributeContainer().getAttributeSchema().getType());
                }
            } else {
                ResourceNode toWrite;
                toWrite = ResourceNode.class.cast(firstAttributeValue);
                writeField("magnet-type", toWrite.getAttributeContainer().getAttributeSchema().getType());
            }
            // The attributes are written against the node's own schema, so only visible, non-null
            // attributes appear; then the object is closed.
            AttributeContainer attributes = ResourceNode.class.cast(firstAttributeValue).getAttributeContainer();
            AttributeSchema schema = attributes.getAttributeSchema();
            writeAttributes(attributes, schema);
            endObject();
            return;
        }

        // Values whose class has an ObjectFactory are written as beans by a new JsonBeanWriter on
        // the same adapter, with the current data handler; an IOException there is rethrown
        // unchecked as PlatformRuntimeException rather than as MarshallingException.
        ObjectFactory objectFactory = ObjectFactory.tryGet(attrClazz);

        if (objectFactory != null) {
            JsonBeanWriter jsonBeanWriter = new JsonBeanWriter(factoryMapper);
            try {
                jsonBeanWriter.write(adapter, firstAttributeValue, dataWriteHandler, true);
            } catch (IOException e) {
                throw new PlatformRuntimeException(e);
            }

            return;
        }


        // anything else is written as its string form
        writeValue(firstAttributeValue.toString());


    }

    /**
     * Writes one field per attribute, in the container map's iteration order, looking each name up
     * in the schema. Names the schema does not know, invisible types and null values are all
     * skipped, so they leave no field at all rather than a JSON null.
     */
    @Override
    public void writeAttributes(AttributeContainer container, AttributeSchema schema)
            throws MarshallingException {
        Set<Map.Entry<String, Object>> attributeSet = container.getAttributes()
                .entrySet();
        for (Map.Entry<String, Object> attrEntry : attributeSet) {
            String attrKeyString = attrEntry.getKey();
            AttributeType<?> attrType = schema.getTypeForAttributeName(attrKeyString);
            if ((null != attrType) && (attrType.isVisible())) {
                // write the attribute
                Object firstAttributeValue = attrEntry.getValue();
                if (firstAttributeValue == null) {
                    continue;
                }

                // The schema's declared type decides the array path, not the runtime value, so a
                // LIST attribute must hold a List for this cast; other types go through
                // writeField, where a collection value still becomes an unnamed array.
                if (attrType.getActualType() == AttributeType.Type.LIST) {
                    writeArray(attrKeyString, (List<?>) firstAttributeValue);
                } else {
                    writeField(attrKeyString, firstAttributeValue);
                }
            }
        }
    }

    /**
     * Walks the schema's relationship definitions, not the container, so only defined
     * relationships are looked at. A multi-valued one with at least one related entity becomes a
     * named array of objects, and a single-valued one with a non-null target becomes a named
     * object; empty or missing relationships produce nothing. Each related entity is written by
     * writeEntity inside an object opened here.
     */
    @Override
    public void writeRelationships(Relationships container, RelationshipSchema schema)
            throws MarshallingException {
        for (Map.Entry<String, RelationshipDefinition> rdEntry : schema.getRelationMap().entrySet()) {
            if (rdEntry.getValue().isMultiValued()) {
                IterableResource<Resource> relatedEntities = container.getRelatedEntities(rdEntry.getKey());
                if (relatedEntities.getSize() != 0) {
                    startArray(rdEntry.getKey());
                    for (Resource toWrite : relatedEntities) {
                        startObject();
                        writeEntity(toWrite);
                        endObject();
                    }

                    endArray();
                }
            } else {
                Resource relatedEntity = container.getRelatedEntity(rdEntry.getKey());
                if (relatedEntity != null) {
                    writeFieldName(rdEntry.getKey());
                    startObject();
                    writeEntity(relatedEntity);
                    endObject();
                }
            }
        }
    }

    @Override
    public void writeNullValue() throws MarshallingException {
        adapter.writeNullValue();
    }

    /**
     * Writes fields into an object the caller has already opened and does not close it, which is
     * how writeRelationships and EntityJsonMarshaller use it. The header is magnet-uri when the
     * resource has one, otherwise magnet-type from the schema, and the attributes follow.
     */
    @Override
    public void writeEntity(Resource toWrite)
            throws MarshallingException {
        AttributeContainer toWriteContainer = toWrite.getAttributeContainer();
        MagnetUri magnetURI = toWrite.getMagnetUri();
        if (magnetURI != null) {
            writeField("magnet-uri", magnetURI.toString());
        } else {
            writeField("magnet-type", toWriteContainer.getAttributeSchema().getType());
        }
        // write any attributes
        writeAttributes(toWriteContainer, toWriteContainer.getAttributeSchema());

        // Relationships are written only when the attribute container reports itself sparse;
        // otherwise the entity carries just its header and its attributes.
        if (toWriteContainer.isSparse()) {
            Relationships rContainer = toWrite.getRelationships();
            writeRelationships(rContainer, rContainer.getRelationshipSchema());
        }
    }


}
