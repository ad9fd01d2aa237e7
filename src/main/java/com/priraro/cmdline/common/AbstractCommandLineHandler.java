package com.priraro.cmdline.common;

import com.priraro.cmdline.CommandLineHandler;

import java.io.PrintWriter;

/**
 * Provides a base abstract command to help in creating handlers.
 */
public abstract class AbstractCommandLineHandler extends AbstractCommandLike implements CommandLineHandler {
  /**
   * Does nothing at init.
   */
  @Override
  public boolean init(PrintWriter writer, PrintWriter errWriter, String[] args, int argPos) {
    // Returning true lets the dispatcher go on to the next handler. False stops the phase.
    return true;
  }

  /**
   * Does nothing at pre-startup.
   */
  @Override
  public boolean preStartup(PrintWriter writer, PrintWriter errWriter, String[] args, int argPos) {
    return true;
  }

  /**
   * Does nothing at post started time.
   */
  @Override
  public boolean postStarted(PrintWriter writer, PrintWriter errWriter, String[] args, int argPos) {
    return true;
  }

  /**
   * Counts the arguments after the given position that are not switches (do not start with '-').
   */
  public static int getArgCount(String[] args, int argPos) {
    int argCount = 0;
    if (null != args) {
      // Counting starts after the switch itself, so -1 counts every argument. Example:
      // {"-run","a","-v","b"} with 0 gives 2.
      for (int i=argPos + 1; i<args.length; ++i) {        
        if ('-' != args[i].charAt(0)) {
          ++argCount;
        }
      }
    }
    return argCount;
  }
    
}
