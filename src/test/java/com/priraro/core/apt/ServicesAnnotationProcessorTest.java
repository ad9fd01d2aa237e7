/*
 * Compiles source strings in-process with the annotation processor and reads the index files it
 * writes under META-INF in a temporary output folder. compile() puts the output folder first on
 * the classpath, so a later compile sees the classes and index from an earlier one, which is how
 * the merge is tested. out must be set before compile is called.
 */
package com.priraro.core.apt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The index the processor writes for a few small classes, and its merge with an earlier index.
 */
public class ServicesAnnotationProcessorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File out;

  private void compile(String name, String source) throws IOException {
    // The source file is written under the temporary root and named after its public class.
    File file = new File(tmp.getRoot(), name + ".java");
    Files.write(file.toPath(), source.getBytes("UTF-8"));
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
      // -d sends classes and index files to out, and out also goes on the classpath ahead of the
      // test classpath.
      JavaCompiler.CompilationTask task = javac.getTask(null, fm, null,
          Arrays.asList("-d", out.getPath(), "-cp", out.getPath() + File.pathSeparator + System.getProperty("java.class.path")),
          null, fm.getJavaFileObjects(file));
      task.setProcessors(Arrays.asList(new ServicesAnnotationProcessor()));
      // call() returning false means compilation failed.
      assertTrue(task.call());
    }
  }

  private List<String> read(String resource) throws IOException {
    return Files.readAllLines(new File(out, resource).toPath());
  }

  @Test
  public void writesAndMergesTheIndex() throws IOException {
    out = tmp.newFolder("out");
    // Circle is a concrete singleton; Base is abstract and Plain has no @Singleton, and the index
    // checked below lists neither.
    compile("Shapes", "import com.priraro.inject.*; import javax.inject.Singleton;\n"
        + "@Contract interface Thing {}\n"
        + "@Contract interface Shape extends Thing {}\n"
        + "@Singleton @ExternalContracts(Runnable.class) class Circle implements Shape { public void run() {} }\n"
        + "@Singleton abstract class Base implements Shape {}\n"
        + "class Plain implements Shape {}\n"
        + "public class Shapes {}\n");
    // Both contracts are listed, Shape before Thing.
    assertEquals(Arrays.asList("Shape", "Thing"), read("META-INF/contracts/com.priraro.inject.Contract"));
    // Circle is indexed under Thing, which Shape extends, so inherited contracts count.
    assertEquals(Arrays.asList("Circle"), read("META-INF/services/Thing"));
    // @ExternalContracts adds Runnable, a type without @Contract.
    assertEquals(Arrays.asList("Circle"), read("META-INF/services/java.lang.Runnable"));

    // Square's source has no imports, so Shape is found in the earlier output, and Square is added
    // to the existing Shape list rather than replacing it.
    compile("Square", "@javax.inject.Singleton public class Square implements Shape {}\n");
    assertEquals(Arrays.asList("Circle", "Square"), read("META-INF/services/Shape"));
  }
}
