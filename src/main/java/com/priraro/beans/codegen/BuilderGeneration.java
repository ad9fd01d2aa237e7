package com.priraro.beans.codegen;

/**
 * Selects whether a builder is generated, and in which form.
 */
public enum BuilderGeneration
{
  NONE, //don't generate a builder
  SOURCE, //generate a builder source code file
  CLASS, //generate bytecode for a builder class, but do not generate a source code file
}
