package com.priraro.langpack;

import static org.junit.Assert.assertTrue;

import com.priraro.config.common.Environment;
import com.priraro.langpack.builder.rest.RestExampleContainerBuilder;
import com.priraro.langpack.builder.rest.parser.ExampleParser;
import com.priraro.langpack.builder.rest.parser.RestExampleModel;
import com.priraro.langpack.tool.LangPackGenerator;
import com.priraro.langpack.tool.LangPackTool;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/**
 * Shared by the generator tests. As a class rule it keeps the Environment mode and puts it back
 * after the class: the "tool" instance switches the process to tool mode, and later tests start
 * from the mode they had.
 */
public class GeneratorTestSupport extends ExternalResource {

  private String mode;

  @Override
  protected void before() {
    mode = Environment.getInstance().getMode();
  }

  @Override
  protected void after() {
    Environment.getInstance().setMode(mode);
  }

  /**
   * Writes lang into out through the tool, from the REST examples with the controller named
   * controllerName, for the target SDK sdk unless it is null; returns out.
   */
  public static File generate(File out, String controllerName, URL examples, String lang, String sdk)
      throws Exception {
    RestExampleContainerBuilder builder = RestExampleContainerBuilder.getBuilder(controllerName);
    for (RestExampleModel model : new ExampleParser().parseExample(examples)) {
      builder.addExample(model);
    }
    LangPackGenerator generator = LangPackTool.getInstance().createGenerator();
    generator.baseOutputDirectory(out.getPath()).add(builder.build());
    if (null != sdk) {
      generator.targetSdk(sdk);
    }
    generator.generate(lang);
    return out;
  }

  public static String read(File dir, String path) throws IOException {
    File f = new File(dir, path);
    assertTrue(path + " not written", f.isFile());
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  public static void assertHas(String text, String... lines) {
    for (String line : lines) {
      assertTrue("missing: " + line + "\n" + text, text.contains(line));
    }
  }
}
