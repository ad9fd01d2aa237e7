/*
 * Points the configuration directory property at a temporary folder that holds a one-line mapping
 * file, then looks up the named MediaTypeMapper from a private NanoServices instance. Setup saves
 * the earlier directory value, and teardown restores or clears it. Teardown also clears the
 * property named after the configuration, so no test leaves settings behind.
 */
package com.priraro.model.impl.marshallers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.priraro.core.NanoServices;
import com.priraro.io.FileSystem;
import com.priraro.model.spi.publishers.MediaTypeMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configured media type mapper, over a temporary configuration directory.
 */
public class SimpleMediaTypeMapperTest {
  private static final String NAME = "SimpleMediaTypeMapperConfig-1";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private String oldConfigDir;

  @Before
  public void writeConfiguration() throws IOException {
    oldConfigDir = System.setProperty(FileSystem.CONFIG_DIR_PROPERTY, tmp.getRoot().getPath());
    // Maps the extension .foo to its type; the lookup test shows the extension matches regardless
    // of case.
    Files.write(new File(tmp.getRoot(), NAME + ".cproperties").toPath(), ".foo=application/x-foo\n".getBytes());
  }

  @After
  public void restore() {
    System.clearProperty(NAME);
    if (null == oldConfigDir) {
      System.clearProperty(FileSystem.CONFIG_DIR_PROPERTY);
    } else {
      System.setProperty(FileSystem.CONFIG_DIR_PROPERTY, oldConfigDir);
    }
  }

  @Test
  public void configuredExtensionMapsToItsMediaType() {
    MediaTypeMapper mapper = new NanoServices(null) {
    }.lookup(MediaTypeMapper.class, NAME);
    assertEquals("application/x-foo", mapper.getMediaTypeForPath("docs/Report.FOO"));
    // An extension absent from the file still gets a type: here .txt gives text/plain.
    assertEquals("text/plain", mapper.getMediaTypeForPath("docs/readme.txt"));
  }

  @Test
  public void systemPropertyFalseLeavesConfigurationOut() {
    // Setting the system property named after the configuration to false makes the lookup return
    // null.
    System.setProperty(NAME, "false");
    assertNull(new NanoServices(null) {
    }.lookup(MediaTypeMapper.class, NAME));
  }
}
