package com.priraro.codegen;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Base of every class generator run by {@link AggregateClassGenerator}. {@link #generateClass()}
 * calls the declaration hooks in source order; the subclass then writes the result with
 * {@link #saveGeneratedClass(OutputStream)}.
 */
public abstract class AbstractClassGenerator {

  /**
   * Java keywords and literals, which can't be used as identifiers.
   */
  protected static final Set<String> RESERVED_WORDS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
      "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
      "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
      "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
      "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
      "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
      "volatile", "while", "true", "false", "null")));

  /**
   * Our log handler.
   */
  protected final LogHandler log;

  protected AbstractClassGenerator(LogHandler log) {
    this.log = log;
  }

  /**
   * @return true if the output is Java source, false if it is a class file
   */
  public abstract boolean isSourceGenerator();

  /**
   * @return the generated class name in JVM form, e.g. <code>com/x/PersonBuilder</code>
   */
  public abstract String getGeneratedClassName();

  /**
   * Writes the generated class; does not close the stream.
   */
  public abstract void saveGeneratedClass(OutputStream os) throws IOException;

  /**
   * Generates the class.
   */
  public void generateClass() {
    beginClassDeclaration();
    declareNestedTypes();
    declareFields();
    defineConstructors();
    defineMethods();
    endClassDeclaration();
  }

  protected abstract void beginClassDeclaration();

  protected abstract void declareNestedTypes();

  protected abstract void declareFields();

  protected abstract void defineConstructors();

  protected abstract void defineMethods();

  protected abstract void endClassDeclaration();

  /**
   * @return the current UTC time as recorded in generated annotations, e.g. <code>2014-10-28T03:54Z</code>
   */
  protected String getCurrentTime() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }
}
