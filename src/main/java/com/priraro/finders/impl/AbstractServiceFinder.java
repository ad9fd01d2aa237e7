package com.priraro.finders.impl;

import com.priraro.common.api.Reference;
import com.priraro.config.common.NanoProviderHelper;
import com.priraro.core.api.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Provider;

/**
 * Base for service finders that select services by target class and media-type.
 */
public abstract class AbstractServiceFinder {

  /**
   * The provider is queried on every lookup, so each call sees the current Services instance.
   */
  protected final Provider<Services> servicesRef;

  public AbstractServiceFinder(Provider<Services> servicesRef) {
    assert(null != servicesRef);
    this.servicesRef = servicesRef;
  }

  /**
   * Attempts to extract the media-types supported by a service object, or null if it was not obvious.
   * This default implementation always returns null.
   */
  protected Set<String> getSupportedMediaTypes(Object t) {
    return null;
  }

  /**
   * Results are ordered: the service registered under the class name, then the one under the media
   * type, then each of allServices that passes the filters. Entries added by the first two steps
   * are not added again. Returns an empty list if nothing matches.
   */
  public <S, T> List<Reference<T>> getServices(Class<S> serviceType, List<? extends Reference> allServices, Class<?> clazz, String mediaType) {
    ArrayList<Reference<T>> result = new ArrayList<Reference<T>>();

    // First, match only by class, if possible
    boolean hadOne = false;
    if (null != clazz) {
      Reference<T> mRef = servicesRef.get().lookup(serviceType, clazz.getName(), false);
      if (null != mRef) {
        T m = mRef.get();
        Set<String> mediaTypes = getSupportedMediaTypes(m);
        // A service that reports no media types, or a call with no requested media type, counts as
        // a match.
        if (null == mediaTypes || null == mediaType || mediaTypes.contains(mediaType)) {
          hadOne = true;
          result.add(mRef);
        }
      }
    }

    NanoProviderHelper helper = NanoProviderHelper.getInstance();

    // Next, match only by media type, if possible
    if (null != mediaType) {
      Reference<T> mRef = servicesRef.get().lookup(serviceType, mediaType, false);
      if (null != mRef) {
        if (null == clazz) {
          hadOne = true;
          if (!result.contains(mRef)) {
            result.add(mRef);
          }
        } else {
          T m = mRef.get();
          Set<Class<?>> supportedTargets = helper.supportedTargetsOf(m);
          // A null target set accepts any class. Otherwise the class must be listed or be a
          // subtype of a listed target.
          if (null == supportedTargets || supportedTargets.contains(clazz) || isAssignable(supportedTargets, clazz)) {
            hadOne = true;
            if (!result.contains(mRef)) {
              result.add(mRef);
            }
          }
        }
      }
    }

    // Finally try to match any remaining
    for(Reference<T> mRef : allServices) {
      T m = mRef.get();

      Set<String> mediaTypes = getSupportedMediaTypes(m);
      // Skip candidates that don't support the requested media type
      if (null != mediaTypes && null != mediaType && !mediaTypes.contains(mediaType)) {
        continue;
      }

      if(null == clazz) {
        // Skip ones already added
        if (hadOne && result.contains(mRef)) {
          continue;
        }

        result.add(mRef);
        continue;
      }
      Set<Class<?>> supportedTargets = helper.supportedTargetsOf(m);
      // Skip candidates that don't support the requested class
      if (null != supportedTargets && !supportedTargets.isEmpty() && !supportedTargets.contains(clazz) && !isAssignable(supportedTargets, clazz)) {
        continue;
      }

      // Skip ones already added
      if (hadOne && result.contains(mRef)) {
        continue;
      }
      result.add(mRef);
    }

    return result;
  }

  /**
   * Uses the same priority as getServices but returns the first matching service, or null if none
   * matches.
   */
  public <S, T> T getService(Class<S> serviceType, List<? extends Reference> allServices, Class<?> clazz, String mediaType) {
    // First, match only by class, if possible
    if (null != clazz) {
      Reference<T> mRef = servicesRef.get().lookup(serviceType, clazz.getName(), false);
      if (null != mRef) {
        T m = mRef.get();
        Set<String> mediaTypes = getSupportedMediaTypes(m);
        if (null == mediaTypes || null == mediaType || mediaTypes.contains(mediaType)) {
          return m;
        }
      }
    }

    NanoProviderHelper helper = NanoProviderHelper.getInstance();

    // Next, match only by media type, if possible
    if (null != mediaType) {
      Reference<T> mRef = servicesRef.get().lookup(serviceType, mediaType, false);
      if (null != mRef) {
        T m = mRef.get();
        if (null == clazz) {
          return m;
        } else {
          Set<Class<?>> supportedTargets = helper.supportedTargetsOf(m);
          if (null == supportedTargets || supportedTargets.contains(clazz) || isAssignable(supportedTargets, clazz)) {
            return m;
          }
        }
      }
    }

    // All else fails, try the rest
    for(Reference<T> mRef : allServices) {
      T m = mRef.get();

      Set<String> mediaTypes = getSupportedMediaTypes(m);
      // Skip candidates that don't support the requested media type
      if (null != mediaTypes && null != mediaType && !mediaTypes.contains(mediaType)) {
        continue;
      }

      // Any one of these would work, so return the first one found
      if(null == clazz) {
        return m;
      }

      Set<Class<?>> supportedTargets = helper.supportedTargetsOf(m);
      // Skip candidates that don't support the requested class
      if (null != supportedTargets && !supportedTargets.isEmpty() && !supportedTargets.contains(clazz) && !isAssignable(supportedTargets, clazz)) {
        continue;
      }

      // At this point, the candidate had either no supported targets logged or one that matched the specified class
      return m;
    }
    return null;
  }

  /**
   * Example: with targets {Number} and c = Integer, this returns true because Number is assignable
   * from Integer.
   */
  protected boolean isAssignable(Set<Class<?>> supportedTargets, Class<?> c) {
    for (Class<?> st : supportedTargets) {
      if (st.isAssignableFrom(c)) {
        return true;
      }
    }
    return false;
  }
}
