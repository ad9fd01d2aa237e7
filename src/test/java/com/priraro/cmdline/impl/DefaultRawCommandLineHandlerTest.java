/*
 * Checks that a command-line handler built with explicit dependencies resolves a switch to the
 * quit command through the aliases a service-info provider reports. The fake provider says every
 * reference exists and gives "quit" and "exit" only to the quit reference.
 */
package com.priraro.cmdline.impl;

import static org.junit.Assert.assertEquals;

import com.priraro.cmdline.CommandLike;
import com.priraro.common.SimpleReference;
import com.priraro.common.api.Reference;
import com.priraro.core.api.ServiceInfo;
import com.priraro.core.api.ServiceInfoProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DefaultRawCommandLineHandlerTest {

  @Test
  public void explicitDependenciesServeTheQuitCommand() {
    final Reference<CommandLike> quit = new SimpleReference<CommandLike>();
    ServiceInfoProvider names = new ServiceInfoProvider() {
      @Override
      public ServiceInfo getServiceInfo(final Reference<?> reference) {
        return new ServiceInfo() {
          @Override
          public boolean exists() {
            return true;
          }

          @Override
          public List<String> getNameAliases() {
            // The comparison is by identity, so only the exact quit reference gets aliases and
            // every other reference gets an empty list.
            return reference == quit ? List.of("quit", "exit") : Collections.<String>emptyList();
          }
        };
      }
    };
    PrintWriter out = new PrintWriter(new StringWriter());
    // Both writers share one StringWriter that is never read; quit is the last argument, and the
    // empty reference before it has no aliases in the provider.
    DefaultRawCommandLineHandler handler = new DefaultRawCommandLineHandler(out, out,
        new SimpleReference<ServiceInfoProvider>(names), Collections.emptyList(), new SimpleReference<CommandLike>(), quit);

    // "-exit", leading dash included, is expected to match the "exit" alias and yield only the
    // quit reference.
    assertEquals(List.of(quit), handler.getApplicableCommands(new String[] {"-exit"}));
  }
}
