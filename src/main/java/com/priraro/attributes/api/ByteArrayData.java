package com.priraro.attributes.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data held in memory.
 */
public class ByteArrayData implements Data {

  private final byte[] content;
  private final String mediaType;

  /**
   * @param content the bytes, not null
   * @param mediaType the MIME type
   * @throws IOException if there is no content
   */
  public ByteArrayData(byte[] content, String mediaType) throws IOException {
    if (content == null) {
      throw new IOException("Data without content");
    }
    this.content = content;
    this.mediaType = mediaType;
  }

  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(content);
  }

  @Override
  public String getMimeType() {
    return mediaType;
  }
}
