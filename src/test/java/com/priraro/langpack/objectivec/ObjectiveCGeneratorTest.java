package com.priraro.langpack.objectivec;

import static org.junit.Assert.assertTrue;

import com.priraro.config.common.Environment;
import com.priraro.langpack.builder.rest.RestExampleContainerBuilder;
import com.priraro.langpack.builder.rest.parser.ExampleParser;
import com.priraro.langpack.builder.rest.parser.RestExampleModel;
import com.priraro.langpack.tool.LangPackGenerator;
import com.priraro.langpack.tool.LangPackTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectiveCGeneratorTest {

  private static String mode;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void keepMode() {
    mode = Environment.getInstance().getMode();
  }

  @AfterClass
  public static void restoreMode() {
    Environment.getInstance().setMode(mode);
  }

  @Test
  public void listElementKnownOnlyByNameAndRenamedAttributeKeepTheirJsonNames() throws Exception {
    RestExampleContainerBuilder builder = RestExampleContainerBuilder.getBuilder("CartController");
    for (RestExampleModel model : new ExampleParser().parseExample(getClass().getResource("cart.txt"))) {
      builder.addExample(model);
    }
    File out = tmp.newFolder("objectivec");
    LangPackGenerator generator = LangPackTool.getInstance().createGenerator();
    generator.baseOutputDirectory(out.getPath()).add(builder.build());
    generator.generate("objectivec");

    String header = read(out, "Source/Nodes/CartResult.h");
    assertTrue(header, header.contains("@property (nonatomic, copy) NSArray * lines;"));
    // "id" is an Objective-C keyword: the property gets the validator's prefix, the JSON name stays
    assertTrue(header, header.contains("@property (nonatomic, assign) int "));
    assertTrue(header, !header.contains(" id;"));
    String impl = read(out, "Source/Nodes/CartResult.m");
    assertTrue(impl, impl.contains("@\"lines\" : @\"Line\""));
    assertTrue(impl, impl.contains("Id\" : @\"id\""));
    String controller = read(out, "Source/Controllers/CartController.m");
    assertTrue(controller, controller.contains("@\"value\" : ((id)cartId ?: [NSNull null])"));
  }

  private static String read(File dir, String path) throws Exception {
    return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
  }
}
