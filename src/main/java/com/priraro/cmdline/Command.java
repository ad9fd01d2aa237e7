/*
 * Adds execution to the usage texts: run with output and error writers and arguments, returning an
 * object.
 */
package com.priraro.cmdline;

import com.priraro.inject.Contract;
import java.io.PrintWriter;

/**
 * An interactively invokable command.
 */
@Contract
public interface Command extends CommandLike {
  Object execute(PrintWriter out, PrintWriter err, String... args);
}
