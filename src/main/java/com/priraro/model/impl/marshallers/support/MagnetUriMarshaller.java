package com.priraro.model.impl.marshallers.support;

import com.priraro.api.MagnetUri;
import com.priraro.common.api.SupportedTargets;
import com.priraro.inject.NamedAlias;
import com.priraro.model.spi.marshallers.common.AbstractMarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Scanner;
import java.util.Set;

import javax.inject.Singleton;

/**
 * This is a simple marshaller that converts the supported MagnetUri implementations to a string based
 * on their getUri method.
 * Unmarshalling reads the whole stream and creates a MagnetUri from it.
 */
@Singleton
@NamedAlias(value = { "text", "text/plain" })
@SupportedTargets(MagnetUri.class)
public class MagnetUriMarshaller<T extends MagnetUri> extends AbstractMarshaller<T> {

    // Unmodifiable, so callers of getSupportedMediaTypes cannot change it.
    private static final Set<String> MEDIA_TYPES = Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList("text/plain")));

    @Override
    public Set<String> getSupportedMediaTypes() {
        return MEDIA_TYPES;
    }

    @Override
    public T read(Class<?> typeToRead, InputStream stream, String mediaType) throws IOException {
    	// The "\A" delimiter makes the whole stream a single token. An empty stream makes next()
    	// throw NoSuchElementException. The scanner is not closed, so the stream stays open for
    	// the caller.
    	String text = new Scanner(stream).useDelimiter("\\A").next();
    	return (T) MagnetUri.create(text);
    }

    @Override
    public void write(MagnetUri output, OutputStream stream, String mediaType) throws IOException {
    	// toASCIIString yields only ASCII characters, so the bytes match under any
    	// ASCII-compatible default charset.
    	stream.write(output.getUri().toASCIIString().getBytes());
    }
}
