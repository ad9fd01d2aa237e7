/*
 * Drives LangPackGeneratorRunner.main with command-line key=value arguments, giving each run a
 * fresh output folder, and checks the files written for each language. It also compiles the Java
 * output and expects an unknown language to be rejected. The @Before method resets the global
 * service instances and the environment mode, so each run starts from the same state.
 */
package com.priraro.langpack.common;

import static com.priraro.langpack.GeneratorTestSupport.assertHas;
import static com.priraro.langpack.GeneratorTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.config.common.Environment;
import com.priraro.core.NanoServices;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the generators the way the command line does, on the test entity {@code Parcel} and the
 * controller {@code ParcelController} (package com.priraro.langpack.sample).
 */
public class LangPackGeneratorRunnerTest {
  /**
   * This is the sample package's path prefix inside an output folder, where the per-class files
   * are written.
   */
  private static final String SAMPLE = "com/priraro/langpack/sample/";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Each run is a program of its own: no default or "tool" instance left by an earlier test (the
   * controller validator registers its schema factory in the "tool" one), and not the tool mode
   * that the first "tool" instance switches on for the JVM.
   */
  @Before
  public void freshProgram() {
    // The default instance and the TOOL instance are each looked up and stopped, then the mode is
    // set to null.
    NanoServices.stopGlobalInstance(NanoServices.getGlobalInstance());
    NanoServices.stopGlobalInstance(NanoServices.getGlobalInstance(NanoServices.TOOL));
    Environment.getInstance().setMode(null);
  }

  /**
   * The arguments are passed as given, with outputDir set to a new temporary folder and added
   * last. That folder is returned for the reads, and each call gets its own folder, so runs never
   * share output.
   */
  private File run(String... args) throws IOException {
    File out = tmp.newFolder();
    List<String> all = new ArrayList<String>(Arrays.asList(args));
    all.add("outputDir=" + out.getPath());
    LangPackGeneratorRunner.main(all.toArray(new String[0]));
    return out;
  }

  @Test
  public void javaWritesBeansAndControllerInterfacesThatCompile() throws Exception {
    File out = run("lang=java");
    // The property named default comes out as theDefault with a matching setter, the Java keyword
    // rule.
    assertHas(read(out, SAMPLE + "Parcel.java"), "public class Parcel {", "private String code;",
        "private List<String> labels;", "private String state;", "private Date sent;",
        "private String theDefault;", "public void setTheDefault(String theDefault) {");
    assertHas(read(out, SAMPLE + "ParcelController.java"), "public interface ParcelController {",
        "Parcel getParcel(", "@javax.ws.rs.PathParam(\"code\") String code", "int countParcels(");
    // the descriptions hold "*/"
    List<String> args = new ArrayList<String>(Arrays.asList("-d", tmp.newFolder().getPath(),
        "-cp", System.getProperty("java.class.path")));
    // The test JVM's class path lets the generated sources resolve what they import, and the class
    // files go to a throwaway folder.
    args.add(new File(out, SAMPLE + "Parcel.java").getPath());
    args.add(new File(out, SAMPLE + "ParcelController.java").getPath());
    // run returns 0 only when compilation succeeds, and the null streams send any diagnostics to
    // the standard output and error streams.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
  }

  @Test
  public void typeEntityLeavesControllersOut() throws Exception {
    // type=entity limits output to beans, so the controller interface must not exist.
    File out = run("lang=java", "type=entity");
    assertTrue(new File(out, SAMPLE + "Parcel.java").isFile());
    assertFalse(new File(out, SAMPLE + "ParcelController.java").exists());
  }

  @Test
  public void androidWritesBeansEnumsFactoriesTestsAndTypeMapper() throws Exception {
    File out = run("lang=android");
    assertHas(read(out, SAMPLE + "Parcel.java"), "private ParcelState state;", "/** Tracking code, * / included */",
        "@com.google.gson.annotations.SerializedName(\"default\")", "private String theDefault;");
    assertHas(read(out, SAMPLE + "ParcelState.java"), "public enum ParcelState {", "DELIVERED,", "SENT");
    assertHas(read(out, SAMPLE + "ParcelControllerFactory.java"), "public ParcelController obtainInstance()");
    assertHas(read(out, "src/test/java/com/priraro/controller/api/test/ParcelControllerTest.java"),
        "package com.priraro.controller.api.test;", "import com.priraro.langpack.sample.ParcelController;");
    // The mapper file pairs the entity type parcel with the class Parcel.
    assertHas(read(out, "magnet_type_mapper.xml"), "<item>parcel=Parcel</item>");
  }

  @Test
  public void javascriptWritesModelsAndControllers() throws Exception {
    File out = run("lang=js");
    // The JavaScript output keys models and controllers by name, and labels, a list of strings, is
    // typed string[].
    assertHas(read(out, "models.js"), "Models[\"Parcel\"] = {", "entityType: \"parcel\",",
        "\"labels\": {\n      type: \"string[]\",");
    assertHas(read(out, "controllers.js"), "Controllers[\"ParcelController\"] = {",
        "path: \"parcels/parcels/{code}\",");
  }

  @Test
  public void objectiveCWritesPrefixedNodesControllersAndEnums() throws Exception {
    // namespaceMapping gives every class under the sample package the prefix PS on node and
    // controller names. The enum ParcelState keeps its plain name.
    File out = run("lang=ios", "namespaceMapping=com.priraro.langpack.sample.*=PS");
    // The property named default becomes magnetDefault here, not theDefault as in Java.
    assertHas(read(out, "Source/Nodes/PSParcel.h"), "@interface PSParcel : MMResourceNode",
        "@property (nonatomic, copy) NSArray * labels;", "@property (nonatomic, assign) ParcelState state;",
        "@property (nonatomic, copy) NSString * magnetDefault;");
    assertTrue(new File(out, "Source/Nodes/PSParcel.m").isFile());
    assertHas(read(out, "Source/Controllers/PSParcelController.h"), "- (PSParcel *)getParcel:(NSString *)code;");
    // an enum is sent by its name, as the other clients send it
    assertHas(read(out, "Source/Controllers/PSParcelController.m"), "((id)ParcelStateToString(state) ?: [NSNull null])");
    assertTrue(new File(out, "Tests/PSParcelControllerSpec.m").isFile());
    assertHas(read(out, "Source/CommonTypes/ParcelState.h"), "ParcelStateDELIVERED,");
    assertTrue(new File(out, "Podfile").isFile());
  }

  @Test
  public void unknownLanguageStops() throws Exception {
    try {
      // A lang with no registered generator is expected to end in a PlatformRuntimeException that
      // names the language.
      new LangPackGeneratorStarter().start(new String[] {"lang=cobol"});
      fail();
    } catch (PlatformRuntimeException e) {
      assertEquals("could not find service for: cobol", e.getMessage());
    }
  }
}
