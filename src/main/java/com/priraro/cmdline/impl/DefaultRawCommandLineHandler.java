package com.priraro.cmdline.impl;

import com.priraro.cmdline.Command;
import com.priraro.cmdline.CommandLike;
import com.priraro.cmdline.CommandLineHandler;
import com.priraro.cmdline.RawCommandLineHandler;
import com.priraro.cmdline.ToolRelated;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.SimpleReferenceWriteable;
import com.priraro.common.api.Reference;
import com.priraro.config.common.Environment;
import com.priraro.core.api.ServiceInfo;
import com.priraro.core.api.ServiceInfoProvider;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.inject.ServiceRank;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * The default raw command line handler. It dispatches to individual command line handling hooks
 * registered via {@link CommandLineHandler} and {@link Command} service tags.
 */
@Singleton
@ServiceRank(4)
public class DefaultRawCommandLineHandler implements RawCommandLineHandler {
  /**
   * Provides an alias of a logger with a lazy holder pattern reducing the static initialization load.
   */
  static class LAZY {
    /**
     * Logger.
     */
    private static final LogMessages LOG = PlatformLogMessages.get(LogMessages.class);
  }
  /**
   * A reference to the service info provider.
   */
  @Inject private Reference<ServiceInfoProvider> servicesRef;
  /**
   * The list of command line handlers.
   */
  @Inject private List<Reference<CommandLineHandler>> cmdHandlers;
  /**
   * The default help handler.
   */
  @Inject @Named("usage") Reference<CommandLike> usageHandlerRef;
  /**
   * List of commands available.
   */
  @Inject private List<Reference<Command>> cmds;
  /**
   * The std-out.
   */
  private final PrintWriter out;
  /**
   * The std-err.
   */
  private final PrintWriter err;
  /**
   * The processed arguments.
   */
  private String[] args;

  /**
   * The default constructor.
   */
  public DefaultRawCommandLineHandler() {
    // These writers do not autoflush, which is why every phase flushes both streams before it
    // returns.
    this(new PrintWriter(System.out), new PrintWriter(System.err));
  }

  /**
   * Constructor with a single argument for std-out.
   * @param writer std-out
   */
  public DefaultRawCommandLineHandler(PrintWriter writer) {
    this(writer, new PrintWriter(System.err));
  }

  /**
   * Constructor wih two arguments.
   * @param writer std-out
   * @param errWriter std-err
   */
  public DefaultRawCommandLineHandler(PrintWriter writer, PrintWriter errWriter) {
    out = writer;
    err = errWriter;
  }

  /**
   * Constructor with explicit dependencies.
   * @param writer std-out
   * @param errWriter std-err
   * @param servicesRef reference to {@link com.priraro.core.api.ServiceInfoProvider}
   * @param cmdHandlers Reference to list of {@link CommandLineHandler}
   * @param usageHandlerRef Reference to a usage handler
   * @param quitHandlerRef  Reference to quit handler, the one command available
   */
  @SuppressWarnings("unchecked")
  public DefaultRawCommandLineHandler(PrintWriter writer,
                                      PrintWriter errWriter,
                                      Reference<ServiceInfoProvider> servicesRef,
                                      List<Reference<CommandLineHandler>> cmdHandlers,
                                      Reference<CommandLike> usageHandlerRef,
                                      Reference<CommandLike> quitHandlerRef) {
    this(writer, errWriter);
    this.servicesRef = servicesRef;
    this.cmdHandlers = cmdHandlers;
    this.usageHandlerRef = usageHandlerRef;
    this.cmds = Collections.singletonList((Reference<Command>) (Reference<?>) quitHandlerRef);
  }

  @Override
  public boolean init(String[] args) {
    if (null != args) {
      // Kept so that getCurrentApplicableCommandLineHandlers can recompute the handler list later.
      this.args = args;

      // Collect all of the commands to process.
      SimpleReferenceWriteable<List<Integer>> argSwitches = new SimpleReferenceWriteable<List<Integer>>(new ArrayList<Integer>());
      // Unknown switches are ignored in this phase. preStartup looks them up with
      // failIfNotFound=true, so they are reported once, there.
      List<Reference<CommandLineHandler>> handlers = getApplicableHandlers(CommandLineHandler.class, args, argSwitches, false);
      if (!handlers.isEmpty()) {
        int i = 0;

        // Now initialize these handlers.
        for (Reference<CommandLineHandler> handlerReference : handlers) {
          CommandLineHandler handler = handlerReference.get();
          // Trace.
          LAZY.LOG.running(handler, "init");

          // Switch to tool mode if a handler is tool related.
          if (handler instanceof ToolRelated) {
            // Set before the handler's init runs, so the handler already sees tool mode.
            Environment.getInstance().setMode("tool");
          }
          // If there were not as many handlers as there were switches initially; then I am passing -1 for
          // the initial command switch.
          final int pos = (i >= argSwitches.get().size() ? -1 : argSwitches.get().get(i));
          boolean cont = handler.init(out, this.err, args, pos);
          // We stop processing commands if a command says we must.
          if (!cont) {
            out.flush();
            if (null != this.err) {
              this.err.flush();
            }

            // Indicate we should stop.
            return false;
          }
          ++i;
        }
        out.flush();
        if (null != this.err) {
          this.err.flush();
        }
      }
    }
    return true;
  }

  @Override
  public boolean preStartup(String[] args) {
    if (null != args) {
      // Collect all of the commands to process.
      SimpleReferenceWriteable<List<Integer>> argSwitches = new SimpleReferenceWriteable<List<Integer>>(new ArrayList<Integer>());
      // An unrecognized switch turns this list into just the usage handler, at position 0, so only
      // the usage is shown.
      List<Reference<CommandLineHandler>> handlers = getApplicableHandlers(CommandLineHandler.class, args, argSwitches, true);
      if (!handlers.isEmpty()) {
        int i = 0;

        LogMessages log = PlatformLogMessages.get(LogMessages.class);
        // Now do pre-start processing.
        for (Reference<CommandLineHandler> handler : handlers) {
          // Trace.
          log.running(handler, "preStartup");

          // If there were not as many handlers as there were switches initially; then I am passing -1 for
          // the initial command switch.
          final int pos = (i >= argSwitches.get().size() ? -1 : argSwitches.get().get(i));
          boolean cont = handler.get().preStartup(out, err, args, pos);
          // We stop processing commands if a command says we must.
          if (!cont) {
            out.flush();
            err.flush();

            // Indicate we should stop.
            return false;
          }
          ++i;
        }
        out.flush();
        err.flush();
      }
    }
    return true;
  }

  @Override
  public boolean postStarted(String[] args) {
    if (null != args) {
      // Collect all of the commands to process.
      SimpleReferenceWriteable<List<Integer>> argSwitches = new SimpleReferenceWriteable<List<Integer>>(new ArrayList<Integer>());
      List<Reference<CommandLineHandler>> handlers = getApplicableHandlers(CommandLineHandler.class, args, argSwitches, false);
      if (!handlers.isEmpty()) {
        int i = 0;

        LogMessages log = PlatformLogMessages.get(LogMessages.class);
        // Now do post-start processing.
        for (Reference<CommandLineHandler> handler : handlers) {
          // Trace.
          log.running(handler, "postStarted");

          // If there were not as many handlers as there were switches initially; then I am passing -1 for
          // the initial command switch.
          final int pos = (i >= argSwitches.get().size() ? -1 : argSwitches.get().get(i));
          CommandLineHandler clh = handler.get();
          boolean cont = clh.postStarted(out, err, args, pos);
          // We stop processing commands if a command says we must.
          if (!cont) {
            out.flush();
            err.flush();

            // Indicate we should stop.
            return false;
          }
          ++i;
        }
        out.flush();
        err.flush();
      }
    }
    return true;
  }

  @Override
  public List<Reference<CommandLineHandler>> getApplicableCommandLineHandlers(String[] args) {
    if (null == args) {
      return Collections.emptyList();
    }
    // No argSwitches is passed, so the positions are gathered into a local list and dropped.
    return getApplicableHandlers(CommandLineHandler.class, args, null, true);
  }

  @Override
  public List<Reference<Command>> getApplicableCommands(String[] args) {
    if (null == args) {
      return Collections.emptyList();
    }
    return getApplicableHandlers(Command.class, args, null, true);
  }

  /**
   * Finds the handlers of the given type that match the switches in the command line arguments.
   * @param type the type of command processor to look up.
   * @param args the command line arguments.
   * @param argSwitches receives the argument positions of the matched switches.
   * @param failIfNotFound whether an unrecognized input should be treated as a failure.
   * @param <T> the type of command.
   * @return the matched handlers, or only the usage handler when an unrecognized switch fails the lookup.
   */
  @SuppressWarnings("unchecked")
  public <T extends CommandLike> List<Reference<T>> getApplicableHandlers(Class<T> type,
                                                                          String[] args,
                                                                          SimpleReferenceWriteable<List<Integer>> argSwitches,
                                                                          boolean failIfNotFound) {
    ArrayList<Reference<T>> result = new ArrayList<>();

    if (null != argSwitches) {
      if (null != argSwitches.get()) {
        // An existing list is reused and emptied, so positions from an earlier lookup never leak
        // in.
        argSwitches.get().clear();
      } else {
        argSwitches.set(new ArrayList<Integer>());
      }
    } else {
      argSwitches = new SimpleReferenceWriteable<List<Integer>>(new ArrayList<Integer>());
    }
    Map<String, Reference<T>> map = getHandlerMap(type);

    // Get the list of commands given.
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      // Only arguments that begin with '-' select handlers. Handlers read the other arguments
      // themselves, starting from the position they are given.
      if (!arg.isEmpty() && arg.charAt(0) == '-') {
        final String commandString = arg.substring(1);
        final Reference<T> handler = map.get(commandString);
        if (null != handler) {
          // ArrayList.add always returns true, so a repeated switch adds its handler and position
          // again.
          if (result.add(handler)) {
            argSwitches.get().add(i);
          }
        } else if (failIfNotFound) {
          LAZY.LOG.unrecognizedCommandlineOption(arg);
          result.clear();
          // The usage handler is returned for either type T, including Command lookups.
          result.add((Reference<T>) (Reference<?>) usageHandlerRef);
          // Position 0 is recorded no matter where the unknown switch appeared.
          argSwitches.get().add(0);
          return result;
        }
      }
    }
    // Always add handlers whose name starts with "__"
    for (Map.Entry<String, Reference<T>> e : map.entrySet()) {
      if (e.getKey().startsWith("__")) {
        result.add(e.getValue());
      }
    }
    return result;
  }

  @Override
  public List<Reference<CommandLineHandler>> getCurrentApplicableCommandLineHandlers() {
    return getApplicableCommandLineHandlers(this.args);
  }

  /**
   * Maps every name alias of the command processors of the given {@link com.priraro.cmdline.CommandLike} type to its handler.
   * @param type The type of command processor to handle.
   * @return the map of command key to handler.
   */
  protected <T extends CommandLike> Map<String, Reference<T>> getHandlerMap(Class<T> type) {
    // Insertion order is kept, so the "__" handlers come out in injection order.
    Map<String, Reference<T>> result = new LinkedHashMap<>();
    assert type == CommandLineHandler.class || type == Command.class;
    @SuppressWarnings("unchecked")
    final List<Reference<T>> list = (type == CommandLineHandler.class ? (List<Reference<T>>) (List<?>) cmdHandlers : (List<Reference<T>>) (List<?>) cmds);
    for (Reference<T> cmdHandler : list) {
      // With no provider, every handler is skipped and the map stays empty.
      ServiceInfoProvider sip = servicesRef.get();
      if (null != sip) {
        ServiceInfo si = sip.getServiceInfo(cmdHandler);
        assert null != si && si.exists();
        add(result, cmdHandler, si.getNameAliases());
      }
    }
    return result;
  }

  protected <T extends CommandLike> void add(Map<String, Reference<T>> result, Reference<T> cmdHandler, List<String> names) {
    if (null == names || 0 == names.size()) {
      // A handler without aliases is keyed "__" plus its type. It cannot be picked by a switch,
      // but it is always included.
      add(result, cmdHandler, "__" + cmdHandler.getType());
    } else {
      for (String name : names) {
        add(result, cmdHandler, name);
      }
    }
  }

  protected <T extends CommandLike> void add(Map<String, Reference<T>> result, Reference<T> cmdHandler, String name) {
    // Null or empty aliases are skipped.
    if (null == name || name.isEmpty()) {
      return;
    }
    Object prev = result.put(name, cmdHandler);
    // Every alias must map to exactly one handler. A repeat, even from the same handler, throws.
    if (null != prev) {
      throw new PlatformRuntimeException(
              "Conflicting command/handlers: " + prev + " and " + cmdHandler +
                      " both map to command switch: " + name);
    }
  }
}
