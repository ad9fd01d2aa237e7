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
  public void prefixedNodesControllersAndPodFiles() throws Exception {
    RestExampleContainerBuilder builder = RestExampleContainerBuilder.getBuilder("PetController");
    for (RestExampleModel model : new ExampleParser().parseExample(
        getClass().getResource("/com/priraro/langpack/builder/rest/pets.txt"))) {
      builder.addExample(model);
    }
    File out = tmp.newFolder("ios");
    LangPackGenerator generator = LangPackTool.getInstance().createGenerator();
    generator.baseOutputDirectory(out.getPath()).prefix("PS").add(builder.build());
    generator.generate("ios");

    String header = read(out, "Source/Nodes/PSListPetsResult.h");
    assertTrue(header, header.contains("@class PSOwner;"));
    assertTrue(header, header.contains("@interface PSListPetsResult : MMResourceNode"));
    assertTrue(header, header.contains("@property (nonatomic, strong) PSOwner * owner;"));
    assertTrue(header, header.contains("@property (nonatomic, assign) int magnetId;"));
    assertTrue(header, header.contains("@property (nonatomic, copy) NSArray * tags;"));
    String impl = read(out, "Source/Nodes/PSListPetsResult.m");
    assertTrue(impl, impl.contains("@\"magnetId\" : @\"id\""));
    assertTrue(impl, impl.contains("@\"tags\" : @\"NSString\""));
    assertTrue(read(out, "Source/Nodes/MMNodeMetaData+Data.m").contains("@\"Owner\" : [PSOwner class]"));
    String controller = read(out, "Source/Controllers/PSPetController.h");
    assertTrue(controller, controller.contains("- (PSAddPetResult *)addPet:(NSString *)storeId body:(PSAddPetRequest *)body;"));
    String controllerImpl = read(out, "Source/Controllers/PSPetController.m");
    assertTrue(controllerImpl, controllerImpl.contains("@{@\"name\" : @\"X-Api-Key\", @\"style\" : @\"HEADER\""));
    assertTrue(controllerImpl, controllerImpl.contains("@\"path\" : @\"petstore/stores/{storeId}/pets\","));
    assertTrue(read(out, "Tests/PSPetControllerSpec.m").contains("@interface PSPetControllerSpec : XCTestCase"));
    assertTrue(read(out, "Podfile").contains("pod 'mobile-assets'"));
    assertTrue(new File(out, "README.txt").isFile());
    assertTrue(new File(out, "Source").list((d, n) -> n.endsWith("mobile-assets.podspec")).length == 1);
  }

  private static String read(File dir, String path) throws Exception {
    return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
  }
}
