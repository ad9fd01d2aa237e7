package com.priraro.attributes.api;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binary or streamed attribute content with a MIME type.
 */
public interface Data {

  InputStream getInputStream() throws IOException;

  String getMimeType();
}
