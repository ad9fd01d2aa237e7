package com.priraro.cmdline;

import com.priraro.common.api.Reference;
import com.priraro.inject.Contract;
import java.util.List;

/**
 * Dispatches the raw command-line arguments to the handlers in each start phase.
 */
@Contract
public interface RawCommandLineHandler {
  boolean init(String[] args);

  boolean preStartup(String[] args);

  boolean postStarted(String[] args);

  List<Reference<CommandLineHandler>> getApplicableCommandLineHandlers(String[] args);

  List<Reference<Command>> getApplicableCommands(String[] args);

  List<Reference<CommandLineHandler>> getCurrentApplicableCommandLineHandlers();
}
