package com.priraro.model.marshall.json;

import com.priraro.inject.Contract;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contract for creating a JSON reader or writer bound to one stream; the marshallers ask for a new
 * one on every read or write.
 */
@Contract
public interface JsonEventProvider {

  /**
   * Returns a {@link JsonEventWriter} for the given {@link OutputStream} output
   *
   * @param output target stream for JSON writing
   * @return a new {@link JsonEventWriter} for the given output stream
   */
  JsonEventWriter getWriter(OutputStream output);

  /**
   * Returns a {@link JsonEventReader} for the given {@link InputStream} input
   *
   * @param input source stream for JSON reading
   * @return a new {@link JsonEventReader} for the given input stream
   */
  JsonEventReader getReader(InputStream input);
}
