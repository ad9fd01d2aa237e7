package com.priraro.security.api.encrypt.common;

import com.priraro.security.api.encrypt.Encryptor;
import com.priraro.spi.PlatformProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Implements the prefixed forms of an {@link Encryptor} on top of encode and decode.
 */
public abstract class AbstractEncryptor implements Encryptor {
  /**
   * Marks encrypted text.
   */
  public static final String PREFIX = "{encrypted}";

  /**
   * Logs that a security-sensitive attribute is stored unencrypted.
   */
  protected abstract void logAttributeNotEncrypted(String attrDesc);

  public String getPrefix() {
    return PREFIX;
  }

  public String getVersion() {
    return PlatformProvider.MAGNET_VERSION_1_0_0;
  }

  @Override
  public boolean isEncodeWithPrefix(String txt) {
    return null != txt && txt.startsWith(getPrefix());
  }

  @Override
  public String encodeWithPrefix(String txt) {
    return null == txt ? null : getPrefix() + encode(txt.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public String decodeWithPrefix(String txt) throws IOException {
    if (null == txt) {
      return null;
    }
    if (!isEncodeWithPrefix(txt)) {
      throw new IOException("unexpected prefix: " + txt);
    }
    return decode(txt.substring(getPrefix().length()));
  }
}
