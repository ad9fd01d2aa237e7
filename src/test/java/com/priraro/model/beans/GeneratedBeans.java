package com.priraro.model.beans;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Compiles the test beans into a temporary directory with the project's annotation processor, found
 * on the class path.
 */
final class GeneratedBeans {
  static final String PERSON =
      "package ex;\n"
      + "import com.priraro.model.beans.*;\n"
      + "import java.util.List;\n"
      + "/** A person. */\n"
      + "@Bean\n"
      + "public interface Person {\n"
      + "  /** The name. */\n"
      + "  @Equals @HashCode @ToString String getName();\n"
      + "  void setName(String name);\n"
      + "  @ToString int getAge();\n"
      + "  @SupportsReferences Integer getScore();\n"
      + "  List<String> getNicknames();\n"
      + "  Address getAddress();\n"
      + "}\n";
  static final String ADDRESS =
      "package ex;\n"
      + "@com.priraro.model.beans.Bean(remote = false)\n"
      + "public interface Address {\n"
      + "  String getStreet();\n"
      + "}\n";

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
      File src = new File(dir, "ex");
      src.mkdirs();
      Files.write(new File(src, "Person.java").toPath(), PERSON.getBytes("UTF-8"));
      Files.write(new File(src, "Address.java").toPath(), ADDRESS.getBytes("UTF-8"));
      String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
      JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
      JavaCompiler.CompilationTask task = javac.getTask(null, null, null,
          Arrays.asList("-d", dir.getPath(), "-s", dir.getPath(), "-classpath", cp, "-processorpath", cp), null,
          javac.getStandardFileManager(null, null, null).getJavaFileObjects(
              new File(src, "Person.java"), new File(src, "Address.java")));
      if (!task.call()) {
        throw new IllegalStateException("compilation failed");
      }
    }
    return dir;
  }

  static synchronized Class<?> load(String name) throws Exception {
    if (loader == null) {
      loader = new URLClassLoader(new URL[] {dir().toURI().toURL()}, GeneratedBeans.class.getClassLoader());
    }
    return loader.loadClass(name);
  }
}
