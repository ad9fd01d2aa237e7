package com.priraro.cmdline.impl;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Resource;
import com.priraro.i18n.Severity;

/**
 * Bundles command line messages.
 */
@LogBundle
public interface LogMessages {
  /**
   * @return Short-name of the commands command.
   */
  @Resource("Lists all of the interactively invokable commands")
  String commandsShortMessage();

  /**
   * @return Long-name of the commands command.
   */
  @Resource("List all of the commands interactively invokable from the interactive shell.")
  String commandsLongMessage();

  /**
   * @return Usage string.
   */
  @Resource("Usage options:")
  String usage();

  /**
   * Indicates an handler is running in a specific phase (init, preStartup, postStarted, etc)
   * @param handler  the specific command line handler
   * @param phase  the phase.
   */
  @Code(1)
  @Severity(Level.FINE)
  @Message("Running CommandLineHandler: {0} in phase {1}")
  void running(Object handler, String phase);

  /**
   * An unrecognized option found.
   * @param option the option.
   */
  @Code(2)
  @Severity(Level.SEVERE)
  @Message("Found the unexpected command line option: {0}")
  void unrecognizedCommandlineOption(String option);
}
