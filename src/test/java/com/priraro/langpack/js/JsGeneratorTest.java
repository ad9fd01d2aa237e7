package com.priraro.langpack.js;

import static org.junit.Assert.assertFalse;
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

public class JsGeneratorTest {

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
  public void liteTargetWritesOneFilePerBeanAndController() throws Exception {
    File out = generate("lite");
    assertFalse(new File(out, "models.js").exists());
    String owner = read(out, "Beans/Owner.js");
    assertTrue(owner, owner.contains("Models[\"Owner\"] = {"));
    assertTrue(owner, owner.contains("\"ownerId\": {\n      type: \"integer\","));
    String controller = read(out, "Controllers/PetController.js");
    assertTrue(controller, controller.contains("\"addPet\": function(params, callback) {"));
    assertTrue(controller, controller.contains("method: \"POST\","));
  }

  private File generate(String sdk) throws Exception {
    RestExampleContainerBuilder builder = RestExampleContainerBuilder.getBuilder("PetController");
    for (RestExampleModel model : new ExampleParser().parseExample(
        getClass().getResource("/com/priraro/langpack/builder/rest/pets.txt"))) {
      builder.addExample(model);
    }
    File out = tmp.newFolder("js");
    LangPackGenerator generator = LangPackTool.getInstance().createGenerator();
    generator.baseOutputDirectory(out.getPath()).add(builder.build());
    if (null != sdk) {
      generator.targetSdk(sdk);
    }
    generator.generate("js");
    return out;
  }

  private static String read(File dir, String path) throws Exception {
    return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
  }
}
