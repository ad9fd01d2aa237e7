/*
 * Base for JSON marshallers that holds the JsonEventProvider, supplied either through the
 * constructor or by optional setter injection, and uses it to turn streams into event readers and
 * writers. Both accessors need the provider to be set; with assertions disabled, a missing
 * provider shows up as a NullPointerException from the call on it.
 */
package com.priraro.model.marshall.json;

import com.priraro.inject.Optional;
import com.priraro.model.spi.marshallers.common.AbstractMarshaller;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public abstract class AbstractJsonMarshaller<T> extends AbstractMarshaller<T> {

    public static final String JSON = "json";
    public static final String APPLICATION_JSON = "application/json";
    /**
     * getSupportedMediaTypes hands this same set instance to every caller; EntityJsonMarshaller
     * declares its own set instead.
     */
    protected static final Set<String> MEDIA_TYPES = new HashSet<>(Arrays.asList(JSON, APPLICATION_JSON));

    protected JsonEventProvider eventProvider;

    @SuppressWarnings("UnusedDeclaration")
    protected AbstractJsonMarshaller() {
    }

    /**
     * Marked optional, so the marshaller can be created without a provider and fails only when a
     * reader or writer is requested.
     */
    @Optional
    @Inject
    public void setJsonEventProvider(JsonEventProvider eventProvider) {
        this.eventProvider = eventProvider;
    }

    protected AbstractJsonMarshaller(JsonEventProvider eventProvider) {
        this.eventProvider = eventProvider;
    }

    protected JsonEventWriter getJsonEventWriter(OutputStream entityStream) {
        assert null != eventProvider : "a json marshaller implementation is required";

        return eventProvider.getWriter(entityStream);
    }

    protected JsonEventReader getJsonEventReader(InputStream entityStream) {
        assert null != eventProvider : "a json marshaller implementation is required";

        return eventProvider.getReader(entityStream);
    }

    @Override
    public Set<String> getSupportedMediaTypes() {
        return MEDIA_TYPES;
    }
}
