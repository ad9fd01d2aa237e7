package com.priraro.cmdline;

import com.priraro.inject.Contract;
import java.io.PrintWriter;

/**
 * Handles a command-line switch in the start phases. A phase returning false ends the start.
 */
@Contract
public interface CommandLineHandler extends CommandLike {
  boolean init(PrintWriter out, PrintWriter err, String[] args, int argPos);

  boolean preStartup(PrintWriter out, PrintWriter err, String[] args, int argPos);

  boolean postStarted(PrintWriter out, PrintWriter err, String[] args, int argPos);
}
