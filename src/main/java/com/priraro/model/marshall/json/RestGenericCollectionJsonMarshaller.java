/*
 * Converts a RestGenericCollection to and from a JSON object. The object holds the collection
 * type, the byValue flag, the startIndex, pageSize and totalSize counts, an optional nextPageUrl
 * and a "page" array. Both directions get a Helper from getHelper using the type and byValue flag,
 * and that helper writes or reads each array element. For NODE, PROJECTION and by-value ENTITY
 * collections an element is a resource node; for by-url ENTITY collections it is a single "uri"
 * field. The reader depends on the field order that the writer emits.
 */
package com.priraro.model.marshall.json;

import com.priraro.attributes.api.AttributeContainer;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.SupportedTargets;
import com.priraro.inject.NamedAlias;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNodeWriteable;
import com.priraro.model.api.projection.ResourceProjection;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.impl.RestGenericCollection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

/**
 *
 * @param <A> for NODE and PROJECTION collections, A == ResourceNode, For ENTITY collections, A == URL
 */
@Singleton
@NamedAlias(value = {"json", "application/json"})
@SupportedTargets(value = RestGenericCollection.class)
public class RestGenericCollectionJsonMarshaller<A, B extends ResourceNodeWriteable>
        extends AbstractJsonMarshaller<RestGenericCollection<A, B>> {

    @Override
    public void write(RestGenericCollection<A, B> collection, OutputStream stream, String context) {
        assert null != eventProvider : "a json marshaller implementation is required";

        // The helper is chosen before the writer is created, so a type with no case in getHelper
        // fails with IllegalArgumentException before anything is written.
        Helper<A> helper = (Helper<A>) getHelper(collection.getType(), collection.isByValue());
        JsonEventWriter w = eventProvider.getWriter(stream);

        try {
            w.startDocument();
            {
                // Type is written before byValue because the reader picks its helper when it meets
                // byValue, using the type it has already read.
                w.writeField("type", collection.getType().toString());
                w.writeField("byValue", collection.isByValue());
                w.writeField("startIndex", collection.getStartIndex());
                w.writeField("pageSize", collection.getPageSize());
                w.writeField("totalSize", collection.getTotalSize());

                // The field is left out when there is no next page URL, and read then leaves
                // nextUrl as null.
                if (collection.getNextPageUrl() != null)
                    w.writeField("nextPageUrl", collection.getNextPageUrl());

                w.startArray("page");
                {
                    // Each element gets its own JSON object, and the helper fills in only its
                    // fields, so a by-url ENTITY element comes out as {"uri": "..."}.
                    for (A element : collection.getPage()) {
                        w.startObject();
                        {
                            helper.writeElement(w, element);
                        }
                        w.endObject();
                    }
                }
                w.endArray();                
            }
            // endObject closes the top-level object that startDocument opened, and only then is
            // the document finished.
            w.endObject();
            w.finishDocument();
        } catch (MarshallingException e) {
            throw new PlatformRuntimeException(e);
        }
    }

    @Override
    public RestGenericCollection<A, B> read(Class<?> type, InputStream stream, String mediaType)
            throws IOException {
        assert null != eventProvider : "a json marshaller implementation is required";

        JsonEventReader parser = eventProvider.getReader(stream);

        // Any field missing from the input keeps these defaults: zero counts, an empty page, no
        // next URL, byValue false.
        int startIndex = 0, pageSize = 0, totalSize = 0;
        List<A> page = new ArrayList<A>();
        URL nextUrl = null;
        RestGenericCollection.Type collectionType = null;
        Helper<A> helper = null;
        boolean byValue = false;

        try {
            parser.consumeStart();
            // token type 2 marks the end of the enclosing object
            while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {

                String fieldName = parser.getAttributeName();
                if (fieldName == null)
                    continue;

                if (fieldName.equals("type")) {
                    String sType = parser.getAttributeContent();
                    // An unknown type name makes Enum.valueOf throw IllegalArgumentException,
                    // which is not converted to IOException.
                    collectionType = RestGenericCollection.Type.valueOf(sType);
                } else if (fieldName.equals("byValue")) {
                    byValue = Boolean.valueOf(parser.getAttributeContent(Boolean.class));
                    // The helper is resolved here from the type read so far, so the input must
                    // give type before byValue and byValue before page, which is the order write
                    // uses.
                    helper = (Helper<A>) getHelper(collectionType, byValue);
                } else if (fieldName.equals("startIndex")) {
                    // Non-numeric text makes Integer.valueOf throw NumberFormatException, and that
                    // exception leaves read unwrapped.
                    startIndex = Integer.valueOf(parser.getAttributeContent());
                } else if (fieldName.equals("pageSize")) {
                    pageSize = Integer.valueOf(parser.getAttributeContent());
                } else if (fieldName.equals("totalSize")) {
                    totalSize = Integer.valueOf(parser.getAttributeContent());
                } else if (fieldName.equals("nextPageUrl")) {
                    // MalformedURLException is a subclass of IOException, so a bad nextPageUrl
                    // propagates out of read directly.
                    nextUrl = new URL(parser.getAttributeContent());
                } else if (fieldName.equals("page")) {
                    // Clearing first means that if "page" appears twice, only the last array is
                    // kept.
                    page.clear();
                    parser.consumeStartArray();
                    // token type 4 marks the end of the array
                    while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                        // The loop relies on each readElement call consuming one whole element,
                        // which leaves the parser on the next element or on the array end.
                        A o = helper.readElement(parser);
                        page.add(o);
                    }
                    parser.consumeEndArray();
                }
            }
        } catch (MarshallingException me) {
            throw new IOException(me);
        }

        return new RestGenericCollection<A, B>(collectionType, page, startIndex, pageSize
                , totalSize, nextUrl, byValue);
    }

    /**
     * Get a Helper implementation to read & write JSON elements
     *
     * @param type one of the RestGenericCollection types such as NODE, ENTITY, etc
     * @param byValue true for RestGenericCollection by-value, false for by-url
     * @return a helper for use in reading & writing
     */
    public static Helper<?> getHelper(RestGenericCollection.Type type, boolean byValue) {

        switch (type) {
            // ENTITY is the only type whose element form depends on byValue; for example, (ENTITY,
            // false) returns the shared URL_HELPER, while (NODE, false) still returns a new
            // ResourceNodeHelper.
            case ENTITY: if (byValue) return new ResourceNodeHelper(); else return URL_HELPER;
            case NODE: return new ResourceNodeHelper();
            case PROJECTION: return new ResourceNodeHelper();
        }
        
        throw new IllegalArgumentException("type:" + type);
    }

    public static class ResourceNodeHelper<T extends ResourceNodeWriteable>
            implements Helper<T> {

        @Override
        public void writeElement(JsonEventWriter w, T element)
                throws MarshallingException {
            AttributeContainer container = element.getAttributeContainer();
            AttributeSchema schema = container.getAttributeSchema();

            // A Resource is written whole by writeEntity. Other nodes get a type field followed by
            // their attributes, and that field is named _projection-type for projections and
            // magnet-type otherwise.
            if (Resource.class.isAssignableFrom(element.getClass())) {
                w.writeEntity(Resource.class.cast(element));
            } else {
                if (ResourceProjection.class.isAssignableFrom(element.getClass())) {
                    w.writeField("_projection-type", schema.getType());
                } else {
                    w.writeField("magnet-type", schema.getType());                    
                }
                w.writeAttributes(container, schema);
            }
        }

        @Override
        public T readElement(JsonEventReader parser)
                throws MarshallingException, MalformedURLException {
            T toReturn = (T)parser.parseNode();
            // Sparse is set on each parsed node whatever its kind, so node, projection and
            // by-value entity pages all return sparse containers.
            toReturn.getAttributeContainerWriteable().setSparse(true);
            return toReturn;
        }
    }

    /**
     * A helper interface to parse or write a single element in a
     * RestGenericCollection.
     *
     * @param <A> for NODE and PROJECTION collections, A == ResourceNode, For
     * ENTITY collections, A == URL
     */
    public interface Helper<A> {
        public void writeElement(JsonEventWriter w, A element)
                throws MarshallingException;
        public A readElement(JsonEventReader parser)
                throws MarshallingException, MalformedURLException;
    }

    /**
     * A helper for ENTITY collections whose contents are URLs
     */
    protected static final Helper<URL> URL_HELPER = new Helper<URL>() {
        @Override
        public void writeElement(JsonEventWriter w, URL element)
                throws MarshallingException {
            // The URL is stored in its string form as the only field, uri, which readElement below
            // expects to find first.
            w.writeField("uri", element.toString());
        }

        @Override
        public URL readElement(JsonEventReader parser)
                throws MarshallingException, MalformedURLException {
            // Unlike ResourceNodeHelper, this helper opens and closes the element object itself.
            parser.consumeStart();

            String entryFieldName = parser.getAttributeName();
            // A missing uri field raises PlatformRuntimeException, which read's catch for
            // MarshallingException does not turn into IOException.
            if (!entryFieldName.equals("uri"))
                throw new PlatformRuntimeException("Missing \"uri\" in result list.");
            URL url = new URL(parser.getAttributeContent());

            parser.consumeEnd();
            return url;
        }
    };
}
