/*
 * Runs the JavaScript generator with the lite target over the pets REST description and checks
 * which files it writes and what they contain. GeneratorTestSupport serves both as a class rule,
 * set up once for the class, and as the source of the static generate and read helpers. The test
 * writes into its own temporary folder.
 */
package com.priraro.langpack.js;

import static com.priraro.langpack.GeneratorTestSupport.generate;
import static com.priraro.langpack.GeneratorTestSupport.read;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priraro.langpack.GeneratorTestSupport;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsGeneratorTest {

  @ClassRule
  public static final GeneratorTestSupport support = new GeneratorTestSupport();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void liteTargetWritesOneFilePerBeanAndController() throws Exception {
    File out = generate(tmp.newFolder("js"), "PetController",
        getClass().getResource("/com/priraro/langpack/builder/rest/pets.txt"), "js", "lite");
    // The lite target writes no combined models file; each bean and each controller gets a file of
    // its own.
    assertFalse(new File(out, "models.js").exists());
    String owner = read(out, "Beans/Owner.js");
    assertTrue(owner, owner.contains("Models[\"Owner\"] = {"));
    assertTrue(owner, owner.contains("\"ownerId\": {\n      type: \"integer\","));
    String controller = read(out, "Controllers/PetController.js");
    assertTrue(controller, controller.contains("\"addPet\": function(params, callback) {"));
    assertTrue(controller, controller.contains("method: \"POST\","));
  }
}
