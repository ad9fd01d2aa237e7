/*
 * Reacts to completed ResourceManager calls by replaying them on a delegate manager, filtered by
 * the resources and URIs involved. onResultEvent checks success and target, then reads the
 * initiating user from the invocation's context. It then asks isOfInterest about the result and
 * each parameter. On a match, it builds a new context holding the invocation and event as
 * transient attributes and invokes the same method with the same arguments on the delegate inside
 * it. Code running in the delegate can read those attributes back through getInvocationContext and
 * getProviderEvent.
 */
package com.priraro.model.impl;

import com.priraro.api.MagnetUri;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.context.api.Context;
import com.priraro.context.api.ContextBuilder;
import com.priraro.context.api.ContextService;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceManager;
import com.priraro.spi.InvocationContext;
import com.priraro.spi.ProviderEvent;
import com.priraro.spi.ServiceListener;

import java.util.Collections;
import java.util.Set;

import javax.inject.Inject;

public abstract class AbstractEntityManagerListener implements ServiceListener<ResourceManager> {

  /**
   * Holds the log messages in a nested class so they are created on its first use, not when this
   * listener class is loaded.
   */
  private static class LAZY {
    static final LogMessages msgs = PlatformLogMessages.get(LogMessages.class);
  }

  /**
   * Keys under which the replay context stores the invocation context and provider event; the two
   * accessors below read with the same keys.
   */
  public static String TAG_INVOCATION_CONTEXT = "ictx";
  public static String TAG_PROVIDER_EVENT = "pevt";

  @Inject
  private ContextService ctxService;


  protected abstract ResourceManager getDelegate();

  @SuppressWarnings( "unchecked" )
  protected InvocationContext<ResourceManager> getInvocationContext() {
    // Inside the replay run by onResultEvent, this yields the invocation being replayed, taken
    // from the current context's transient attributes.
    return (InvocationContext) ctxService.getCurrentContext().getFirstAttribute(Context.Type.TRANSIENT, TAG_INVOCATION_CONTEXT);
  }

  protected ProviderEvent getProviderEvent() {
    return (ProviderEvent) ctxService.getCurrentContext().getFirstAttribute(Context.Type.TRANSIENT, TAG_PROVIDER_EVENT);
  }

  /**
   * The empty default makes isOfInterest false for every Resource; returning null instead accepts
   * every Resource, and a non-empty set accepts instances of any listed type or its subtypes.
   */
  protected Set<Class<? extends Resource>> getEntityTypesOfInterest() {
    return Collections.emptySet();
  }

  protected Set<MagnetUri> getMagnetUrisOfInterest() {
    return Collections.emptySet();
  }

  @SuppressWarnings( "unchecked" )
  @Override
  public void onResultEvent(InvocationContext iCtx, ProviderEvent evt) {
    final ResourceManager delegate = getDelegate();
    // Failed calls, and listeners whose getDelegate returns null, are ignored entirely.
    if (null != delegate && evt.wasSuccessful()) {
      if (!ResourceManager.class.isAssignableFrom(iCtx.getTarget())) return;
      Context ctx = iCtx.getContext();
      MagnetUri initiator = null;
      // A missing context or user is only logged; initiator stays null and is still passed to
      // isUserInitiatorOfInterest, whose default accepts it.
      if (null == ctx) {
        LAZY.msgs.expectedToHaveContextAndUser("context");
      } else {
        initiator = ctx.getUserUri();
        if (null == initiator) {
          LAZY.msgs.expectedToHaveContextAndUser("user");
        }
      }
      if (isOfInterest(iCtx, evt) && isUserInitiatorOfInterest(initiator)) {
        // Re-invoke the call on the delegate in a context carrying the original invocation and event
        ContextBuilder cb = ctxService.createBuilder();
        // Stored as TRANSIENT attributes so getInvocationContext and getProviderEvent can find
        // them while the delegate runs.
        cb.attribute(Context.Type.TRANSIENT, TAG_INVOCATION_CONTEXT, iCtx);
        cb.attribute(Context.Type.TRANSIENT, TAG_PROVIDER_EVENT, evt);
        Context newCtx = cb.build();
        ctxService.runInContext(newCtx, new Runnable() {
          @Override
          public void run() {
            try {
              // Method.invoke wraps exceptions thrown by the delegate in
              // InvocationTargetException; the catch logs them instead of letting them propagate
              // out of run.
              iCtx.getMethod().invoke(delegate, iCtx.getParameters());
            } catch (Exception e) {
              PlatformLogMessages.get(LogMessages.class).errorInvokingDelegate(e);
            }
          }
        });
      }
    }
  }

  protected boolean isUserInitiatorOfInterest(MagnetUri initiator) {
    return true;
  }

  /**
   * Checks the call's result first, then each argument in order, stopping at the first match; for
   * example, a persist whose returned URI matches a URI of interest returns true without
   * inspecting the resource argument.
   */
  protected boolean isOfInterest(InvocationContext iCtx, ProviderEvent evt) {
    try {
      if (isOfInterest(evt.getResult())) {
        return true;
      }
    } catch (Throwable e) {
      // Any Throwable from the result check, errors included, is rethrown wrapped in a
      // PlatformRuntimeException.
      throw new PlatformRuntimeException(e);
    }
    Object[] params = iCtx.getParameters();
    if (params != null) {
      for (Object o : iCtx.getParameters()) {
        if (isOfInterest(o)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only Resource and MagnetUri instances can match; strings, maps and any other values give
   * false. A URI matches when some entry in the set of interest reports matches(uri) as true.
   */
  protected boolean isOfInterest(Object obj) {
    if (null == obj) {
      return false;
    }

    if (Resource.class.isAssignableFrom(obj.getClass())) {
      Set<Class<? extends Resource>> set = getEntityTypesOfInterest();
      if (null == set) {
        return true;
      }
      for (Class<? extends Resource> ec : set) {
        if (ec.isAssignableFrom(obj.getClass())) {
          return true;
        }
      }
    } else if (MagnetUri.class.isAssignableFrom(obj.getClass())) {
      Set<MagnetUri> set = getMagnetUrisOfInterest();
      if (null == set) {
        return true;
      }
      for (MagnetUri uri : set) {
        if (uri.matches(MagnetUri.class.cast(obj))) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public Set<Class<?>> getSupportedTargets() {
    return null;
  }

  @Override
  public String getVersion() {
    return "1.0.0-SNAPSHOT";
  }
}
