/*
 * Builds JSON reader and writer adapters over the caller's streams from one shared JsonFactory.
 * Its auto-close features are off, so closing the parser or generator leaves the stream open.
 */
package com.priraro.model.beans.marshall;

import com.priraro.common.PlatformRuntimeException;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Singleton;

/**
 * Gives Jackson-backed JSON adapters. The caller's streams stay open.
 */
@Singleton
public class JacksonAdapterProvider implements JsonAdapterProvider {

  private static final JsonFactory FACTORY = new JsonFactory()
      .disable(JsonParser.Feature.AUTO_CLOSE_SOURCE)
      .disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

  @Override
  public JacksonReaderAdapter getAdapter(InputStream is) {
    try {
      // The IOException is wrapped in a PlatformRuntimeException because getAdapter declares no
      // checked exceptions.
      return new JacksonReaderAdapter(FACTORY.createJsonParser(is));
    } catch (IOException e) {
      throw new PlatformRuntimeException(e);
    }
  }

  @Override
  public JacksonWriterAdapter getAdapter(OutputStream os) {
    try {
      // Output is always encoded as UTF-8.
      return new JacksonWriterAdapter(FACTORY.createJsonGenerator(os, JsonEncoding.UTF8));
    } catch (IOException e) {
      throw new PlatformRuntimeException(e);
    }
  }
}
