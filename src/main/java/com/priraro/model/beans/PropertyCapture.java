package com.priraro.model.beans;

import com.priraro.model.reflection.Type;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Records which properties are selected by calling getters on a capture proxy. Each getter call on
 * the proxy pushes a new capture on a per-thread stack; getters chained on the returned value (a
 * proxy too, when the property is a bean) add to that same capture.
 */
final class PropertyCapture {
  private static final ThreadLocal<Deque<PropertyCapture>> CAPTURES = new ThreadLocal<Deque<PropertyCapture>>() {
    @Override
    protected Deque<PropertyCapture> initialValue() {
      return new ArrayDeque<PropertyCapture>();
    }
  };

  private final Object proxy;
  private final List<ObjectProperty> properties = new ArrayList<ObjectProperty>();

  private PropertyCapture(Object proxy) {
    this.proxy = proxy;
  }

  /**
   * @return a proxy of the factory's bean whose getters are captured
   */
  static <T> T createCaptureProxy(final ObjectFactory<T> factory) {
    return factory.createProxy(new ObjectProxyCallback() {
      @Override
      public Object onPropertyInvoked(Object proxy, String propertyName, Type<?> propertyType) {
        PropertyCapture capture = new PropertyCapture(proxy);
        CAPTURES.get().push(capture);
        return capture.add(factory, propertyName, propertyType);
      }
    });
  }

  /**
   * @return the latest capture of this thread, or null
   */
  static PropertyCapture peek() {
    return CAPTURES.get().peek();
  }

  /**
   * Removes and returns the latest capture of this thread, or null.
   */
  static PropertyCapture pop() {
    return CAPTURES.get().poll();
  }

  /**
   * @return the proxy on which the first getter was called
   */
  Object getProxy() {
    return proxy;
  }

  /**
   * @return the captured properties, in call order
   */
  List<ObjectProperty> getProperties() {
    return properties;
  }

  private Object add(ObjectFactory<?> factory, String propertyName, Type<?> propertyType) {
    properties.add(factory.getProperty(propertyName));
    final ObjectFactory<?> nested = ObjectFactory.tryGet(propertyType.getUnderlyingType());
    if (nested != null && nested.supportsProxies()) {
      return nested.createProxy(new ObjectProxyCallback() {
        @Override
        public Object onPropertyInvoked(Object proxy, String name, Type<?> type) {
          return add(nested, name, type);
        }
      });
    }
    // primitives need a non-null value to unbox
    return propertyType.getDefaultValue();
  }
}
