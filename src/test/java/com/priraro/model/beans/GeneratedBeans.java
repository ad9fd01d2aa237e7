/*
 * Writes bean interface sources to disk, compiles them with the system Java compiler and loads the
 * resulting classes for the bean tests. dir compiles Person and Address once into a temporary
 * directory and caches that directory. load creates one class loader over that directory on first
 * use, so every test sees the same generated classes. compile can also be called on its own with a
 * fresh directory and a diagnostics listener, to check sources the processor rejects.
 */
package com.priraro.model.beans;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

/**
 * Compiles the test beans into a temporary directory with the project's annotation processor, found
 * on the class path.
 */
final class GeneratedBeans {
  /**
   * Person covers the property kinds the processor handles: a getter with a setter, a primitive,
   * an Integer that supports references, a list, an array and a nested bean. Its Javadoc text
   * becomes the descriptions that the tests read back.
   */
  static final String PERSON =
      "package ex;\n"
      + "import com.priraro.model.beans.*;\n"
      + "import java.util.List;\n"
      + "/** A person. */\n"
      + "@Bean\n"
      + "public interface Person {\n"
      + "  /**\n   * The name.\n   * @return the name\n   */\n"
      + "  @Equals @HashCode @ToString String getName();\n"
      + "  void setName(String name);\n"
      + "  @ToString int getAge();\n"
      + "  @SupportsReferences Integer getScore();\n"
      + "  List<String> getNicknames();\n"
      + "  String[] getCodes();\n"
      + "  Address getAddress();\n"
      + "}\n";
  /**
   * Address is declared non-remote, so no schema provider is generated for it.
   */
  static final String ADDRESS =
      "package ex;\n"
      + "@com.priraro.model.beans.Bean(remote = false)\n"
      + "public interface Address {\n"
      + "  String getStreet();\n"
      + "}\n";

  /**
   * Both fields are filled once, under the class lock, and are kept for the rest of the test run.
   */
  private static File dir;
  private static ClassLoader loader;

  private GeneratedBeans() {
  }

  /**
   * @return the output directory, after compiling Person and Address once
   */
  static synchronized File dir() throws IOException {
    if (dir == null) {
      dir = Files.createTempDirectory("beans").toFile();
      if (!compile(dir, null, PERSON, ADDRESS)) {
        throw new IllegalStateException("compilation failed");
      }
    }
    return dir;
  }

  /**
   * Compiles sources of package ex into the directory.
   *
   * @return true if the compilation succeeded
   */
  static boolean compile(File dir, DiagnosticListener<JavaFileObject> diagnostics, String... sources) throws IOException {
    File src = new File(dir, "ex");
    src.mkdirs();
    List<File> files = new ArrayList<File>();
    for (String source : sources) {
      // The file name is the text between "interface " (the +10 skips those ten characters) and
      // the first " {". For "public interface Address {" that gives Address. A source without that
      // text makes substring throw.
      String name = source.substring(source.indexOf("interface ") + 10, source.indexOf(" {"));
      File file = new File(src, name + ".java");
      Files.write(file.toPath(), source.getBytes("UTF-8"));
      files.add(file);
    }
    // Surefire's test class path is used when that property is set, else the JVM's own class path.
    // The same path also serves as processor path, so the annotation processor is found on it.
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    // -d and -s point at the same directory, so generated sources such as PersonBuilder.java land
    // beside the class files. call returns false if any error is reported.
    return javac.getTask(null, null, diagnostics,
        Arrays.asList("-d", dir.getPath(), "-s", dir.getPath(), "-classpath", cp, "-processorpath", cp), null,
        javac.getStandardFileManager(null, null, null).getJavaFileObjectsFromFiles(files)).call();
  }

  static synchronized Class<?> load(String name) throws Exception {
    if (loader == null) {
      // The parent is this class's loader, so the generated classes resolve the bean runtime the
      // tests use.
      loader = new URLClassLoader(new URL[] {dir().toURI().toURL()}, GeneratedBeans.class.getClassLoader());
    }
    return loader.loadClass(name);
  }
}
