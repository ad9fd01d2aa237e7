/*
 * Builds a minimal runtime: a private NanoServices instance with a map-backed ContextService
 * registered, through which OrderListener is injected. Each test passes onResultEvent a hand-built
 * InvocationContext for ResourceManager.delete and a ProviderEvent. It then reads what the
 * listener's delegate recorded. The delegate keeps the URI it received plus the invocation and
 * event it could see while running, so the test can check they are the very objects passed in.
 */
package com.priraro.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.priraro.api.MagnetUri;
import com.priraro.context.api.Context;
import com.priraro.context.api.ContextBuilder;
import com.priraro.context.api.ContextService;
import com.priraro.core.NanoServices;
import com.priraro.model.api.ResourceManager;
import com.priraro.spi.InvocationContext;
import com.priraro.spi.ProviderEvent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * A successful call on a ResourceManager is replayed on the delegate, inside a context that
 * carries the original invocation and event.
 */
public class AbstractEntityManagerListenerTest {
  /**
   * ORDER lies under the orders path that the listener watches; USER does not.
   */
  private static final MagnetUri ORDER = MagnetUri.create("magnet:/orders/Order/shop/42");
  private static final MagnetUri USER = MagnetUri.create("magnet:/users/User/shop/7");

  /**
   * Contexts over maps; runInContext makes one current while the code runs.
   */
  static class Contexts implements ContextService {
    /**
     * current stays null until runInContext sets it, and goes back to its previous value
     * afterwards.
     */
    Context current;

    @Override
    public Context getCurrentContext() {
      return current;
    }

    @Override
    public ContextBuilder createBuilder() {
      // Each builder gets its own map. The attribute type is ignored, and a later value for the
      // same name replaces the earlier one. The built context reads that same map and has no user,
      // so attributes added after build still show in it.
      final Map<String, Object> attrs = new HashMap<String, Object>();
      return new ContextBuilder() {
        @Override
        public ContextBuilder attribute(Context.Type type, String name, Object value) {
          attrs.put(name, value);
          return this;
        }

        @Override
        public Context build() {
          return context(null, attrs);
        }
      };
    }

    @Override
    public void runInContext(Context context, Runnable code) {
      // The previous context is restored in finally, so nested runs put the outer one back and an
      // exception does not leave this context current.
      Context old = current;
      current = context;
      try {
        code.run();
      } finally {
        current = old;
      }
    }
  }

  /**
   * The attribute lookup ignores the type and gives null for a name that is absent.
   */
  static Context context(final MagnetUri user, final Map<String, Object> attrs) {
    return new Context() {
      @Override
      public Object getFirstAttribute(Type type, String name) {
        return attrs.get(name);
      }

      @Override
      public MagnetUri getUserUri() {
        return user;
      }
    };
  }

  /**
   * Listens to orders; its delegate records the replayed delete and what the listener saw then.
   */
  static class OrderListener extends AbstractEntityManagerListener {
    /**
     * Only the delegate writes these three fields, during a replayed delete. They stay null when
     * nothing is replayed, which the skip test checks.
     */
    MagnetUri deleted;
    InvocationContext<ResourceManager> seenInvocation;
    ProviderEvent seenEvent;

    final ResourceManager delegate = new AbstractEntityManager() {
      @Override
      public void delete(MagnetUri entityUri) {
        deleted = entityUri;
        // The invocation and event are read here, while the replayed call runs, which is when the
        // test expects the listener to expose them.
        seenInvocation = getInvocationContext();
        seenEvent = getProviderEvent();
      }
    };

    @Override
    protected ResourceManager getDelegate() {
      return delegate;
    }

    @Override
    protected Set<MagnetUri> getMagnetUrisOfInterest() {
      // Calls on URIs outside this set are expected to be skipped, as the second test checks with
      // USER.
      return Collections.singleton(MagnetUri.create("magnet:/orders/Order"));
    }
  }

  private OrderListener listener;

  @Before
  public void setUp() {
    // A separate instance from the global one, so the Contexts registered here serve only this
    // listener.
    NanoServices services = new NanoServices(null) {
    };
    services.register(new Contexts());
    listener = services.inject(null, null, OrderListener.class);
  }

  /**
   * The invocation targets ResourceManager with the reflected delete method and uri as its only
   * argument. Its context carries USER as the user and no attributes.
   */
  private static InvocationContext<ResourceManager> deleteOf(final MagnetUri uri) throws Exception {
    final Method delete = ResourceManager.class.getMethod("delete", MagnetUri.class);
    return new InvocationContext<ResourceManager>() {
      @Override
      public Class<?> getTarget() {
        return ResourceManager.class;
      }

      @Override
      public Context getContext() {
        return context(USER, Collections.<String, Object>emptyMap());
      }

      @Override
      public Method getMethod() {
        return delete;
      }

      @Override
      public Object[] getParameters() {
        return new Object[] {uri};
      }
    };
  }

  /**
   * The result is always null, since delete returns void.
   */
  private static ProviderEvent event(final boolean successful) {
    return new ProviderEvent() {
      @Override
      public boolean wasSuccessful() {
        return successful;
      }

      @Override
      public Object getResult() {
        return null;
      }
    };
  }

  @Test
  public void replaysASuccessfulCallOnTheDelegate() throws Exception {
    InvocationContext<ResourceManager> iCtx = deleteOf(ORDER);
    ProviderEvent evt = event(true);
    listener.onResultEvent(iCtx, evt);
    assertEquals(ORDER, listener.deleted);
    assertSame(iCtx, listener.seenInvocation);
    assertSame(evt, listener.seenEvent);
  }

  @Test
  public void skipsFailedCallsAndUrisOfNoInterest() throws Exception {
    // A failed call and a successful call on a URI outside the orders path both leave the delegate
    // untouched.
    listener.onResultEvent(deleteOf(ORDER), event(false));
    listener.onResultEvent(deleteOf(USER), event(true));
    assertNull(listener.deleted);
  }
}
