/*
 * Prints a usage listing of the injected commands, each shown once with all its name aliases
 * joined by " | " and its short usage text aligned in a column. Aliases of all commands are sorted
 * together, and a command is printed where its alphabetically first alias falls. Both the startup
 * hook and interactive execution print through showUsage.
 */
package com.priraro.cmdline.impl;

import com.priraro.cmdline.Command;
import com.priraro.cmdline.common.AbstractCommandLineHandler;
import com.priraro.common.api.Reference;
import com.priraro.core.api.ServiceInfo;
import com.priraro.core.api.ServiceInfoProvider;
import com.priraro.i18n.PlatformResources;
import com.priraro.inject.NamedAlias;
import com.priraro.inject.ServiceRank;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shows the usage of the commands.
 */
@Singleton
@NamedAlias({"commands", "usage"})
@ServiceRank(6)
public class CommandsCommandLineHandler extends AbstractCommandLineHandler implements Command {
  /**
   * A reference to the service info provider.
   */
  @Inject private Reference<ServiceInfoProvider> servicesRef;
  /**
   *  List of all the commands.
   */
  @Inject private List<Reference<Command>> commands;


  @Override
  public String getShortUsage() {
    return PlatformResources.get(LogMessages.class).commandsShortMessage();
  }

  @Override
  public String getLongUsage() {
    return PlatformResources.get(LogMessages.class).commandsLongMessage();
  }

  @Override
  public boolean init(PrintWriter writer, PrintWriter errWriter, String[] args, int argPos) {
    // NOTE: We do nothing here.
    return true;
  }

  private boolean showUsage(PrintWriter writer) {
    // Maps every alias to its handler; if two handlers share an alias, the later one in the list
    // wins.
    Map<String, Reference<Command>> handlerMap = new HashMap<>();
    List<String> alphaList = new ArrayList<>();
    Set<Reference<Command>> processed = new HashSet<>();

    // With no commands nothing is printed, not even the heading.
    if ((null != commands) && (!commands.isEmpty())) {
      for (Reference<Command> handler : commands) {
        ServiceInfo si = servicesRef.get().getServiceInfo(handler);
        assert null != si && si.exists();

        List<String> names = si.getNameAliases();
        assert null != names && names.size() > 0;
        alphaList.addAll(names);
        for (String name : names) {
          handlerMap.put(name, handler);
        }
      }
      Collections.sort(alphaList);
      // Emit the usage.
      writer.println(PlatformResources.get(LogMessages.class).usage());

      // Sort by command name but show all the aliases once per handler.
      for (String cmd : alphaList) {
        // Later aliases of an already printed handler are skipped: aliases "usage" and "commands"
        // sort as "commands", "usage", so the handler prints at "commands" and is skipped at
        // "usage".
        Reference<Command> handler = handlerMap.get(cmd);
        if (!processed.contains(handler)) {
          processed.add(handler);
        } else {
          continue;
        }
        ServiceInfo si = servicesRef.get().getServiceInfo(handler);
        assert null != si && si.exists();

        StringBuilder sb = new StringBuilder();
        List<String> names = si.getNameAliases();
        for (String name : names) {
          if (sb.length() > 0) {
            sb.append(" | ");
          }
          sb.append(name);
        }
        writer.print(" ");
        writer.print(sb.toString());
        // Aliases of 35 or more characters get their own line, and the reset length makes the next
        // line fully indented. Otherwise padding runs to 38 characters: "commands | usage" is 16
        // long, so 22 spaces follow it.
        if (sb.length() >= 35) {
          writer.println();
          sb.setLength(0);
        }
        for (int i=sb.length(), size=38; i<size; ++i) {
          writer.print(" ");
        }
        writer.println(handler.get().getShortUsage());
      }
    } else {
      // We have no commands; just return.
      return false;
    }
    
    // Stop processing.
    return false;
  }

  // Returning false makes the raw handler flush its writers and stop running the remaining
  // handlers, so startup ends after the listing.
  @Override
  public boolean preStartup(PrintWriter writer, PrintWriter errWriter, String[] args, int argPos) {
    // Show the usage.
    showUsage(writer);

    // Stop processing.
    return false;
  }

  // Writes to the given output writer and returns null.
  @Override
  public Object execute(PrintWriter out, PrintWriter err, String... args) {
    // Show the usage.
    showUsage(out);

    // Nothing to return.
    return null;
  }
}
