package com.priraro.cmdline.impl;

import static org.junit.Assert.assertEquals;

import com.priraro.cmdline.CommandLike;
import com.priraro.common.api.Reference;
import com.priraro.core.api.ServiceInfo;
import com.priraro.core.api.ServiceInfoProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DefaultRawCommandLineHandlerTest {

  private static <T> Reference<T> ref(final T value, final Class<?> type) {
    return new Reference<T>() {
      @Override
      public T get() {
        return value;
      }

      @Override
      public Class<?> getType() {
        return type;
      }
    };
  }

  @Test
  public void explicitDependenciesServeTheQuitCommand() {
    final Reference<CommandLike> quit = ref(null, CommandLike.class);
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
            return reference == quit ? List.of("quit", "exit") : Collections.<String>emptyList();
          }
        };
      }
    };
    PrintWriter out = new PrintWriter(new StringWriter());
    DefaultRawCommandLineHandler handler = new DefaultRawCommandLineHandler(out, out,
        ref(names, ServiceInfoProvider.class), Collections.emptyList(), ref(null, CommandLike.class), quit);

    assertEquals(List.of(quit), handler.getApplicableCommands(new String[] {"-exit"}));
  }
}
