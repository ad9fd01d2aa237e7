/*
 * Generates Objective-C for the cart description and checks the emitted header, implementation and
 * controller text. The list property whose element type is known only by name must keep the JSON
 * name "lines", and so must the renamed "id" attribute.
 */
package com.priraro.langpack.objectivec;

import static com.priraro.langpack.GeneratorTestSupport.generate;
import static com.priraro.langpack.GeneratorTestSupport.read;
import static org.junit.Assert.assertTrue;

import com.priraro.langpack.GeneratorTestSupport;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectiveCGeneratorTest {

  @ClassRule
  public static final GeneratorTestSupport support = new GeneratorTestSupport();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void listElementKnownOnlyByNameAndRenamedAttributeKeepTheirJsonNames() throws Exception {
    File out = generate(tmp.newFolder("objectivec"), "CartController", getClass().getResource("cart.txt"),
        "objectivec", null);

    String header = read(out, "Source/Nodes/CartResult.h");
    assertTrue(header, header.contains("@property (nonatomic, copy) NSArray * lines;"));
    // "id" is an Objective-C keyword: the property gets the validator's prefix, the JSON name stays
    assertTrue(header, header.contains("@property (nonatomic, assign) int "));
    assertTrue(header, !header.contains(" id;"));
    String impl = read(out, "Source/Nodes/CartResult.m");
    // The implementation maps the list property to its element class, Line, by name.
    assertTrue(impl, impl.contains("@\"lines\" : @\"Line\""));
    assertTrue(impl, impl.contains("Id\" : @\"id\""));
    String controller = read(out, "Source/Controllers/CartController.m");
    // The Objective-C ?: operator sends a nil cartId as NSNull, so the parameter entry is still
    // present.
    assertTrue(controller, controller.contains("@\"value\" : ((id)cartId ?: [NSNull null])"));
  }
}
