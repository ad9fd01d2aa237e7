/*
 * Singleton JSON marshaller for a single DynamicControllerDefinition, registered under the json
 * and application/json aliases. Reading hands the stream's event reader to
 * DynamicControllerDefinitionJsonHelper, and writing wraps that helper's field output in a root
 * object. The overload that takes a media-type reference delegates to the plain write.
 */
package com.priraro.controller.core.impl;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.SimpleReferenceWriteable;
import com.priraro.common.api.SupportedTargets;
import com.priraro.controller.api.DynamicControllerDefinition;
import com.priraro.inject.NamedAlias;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.marshall.json.AbstractJsonMarshaller;
import com.priraro.model.marshall.json.JsonEventReader;
import com.priraro.model.marshall.json.JsonEventWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.inject.Singleton;

/**
 * Marshall a dynamic controller definition to and from JSON.
 */
@Singleton
@NamedAlias({"json", "application/json"})
@SupportedTargets(DynamicControllerDefinition.class)
public class DynamicControllerDefinitionMarshaller extends AbstractJsonMarshaller<DynamicControllerDefinition> {
	@Override
	public Set<String> getSupportedMediaTypes() {
		return null;
	}

	@Override
	public DynamicControllerDefinition read(Class<?> typeToRead, InputStream is, String mediaType) throws IOException {
		JsonEventReader parser = getJsonEventReader(is);
		// Failures surface as IOException from the helper, or as IllegalArgumentException when the
		// definition has no router.
		return DynamicControllerDefinitionJsonHelper.parseOneSchema(parser);
	}

	@Override
	public void write(DynamicControllerDefinition output, OutputStream stream, String mediaType) throws IOException {
		JsonEventWriter w = getJsonEventWriter(stream);
		try {
			w.startDocument();
			DynamicControllerDefinitionJsonHelper.writeOneSchema(output, w);
			// Closes the root object opened by startDocument, since the helper writes fields only.
			w.endObject();
			w.finishDocument();
		} catch (MarshallingException e) {
			// A MarshallingException becomes an unchecked PlatformRuntimeException, even though
			// this method also declares IOException.
			throw new PlatformRuntimeException(e);
		}
	}

	@Override
	public void write(DynamicControllerDefinition output,OutputStream os,
			SimpleReferenceWriteable<String> mediaTypeSelected, String mediaType)
			throws IOException {
		// mediaTypeSelected is never set here; output goes through the same JSON writer whatever
		// media type is passed.
		write(output, os, mediaType);
	}
}
