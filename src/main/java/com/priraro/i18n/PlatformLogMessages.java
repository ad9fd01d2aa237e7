/*
 * Builds one dynamic proxy per message interface and caches it in BUNDLES, each with a Handler
 * holding a Logger named after the interface. On each call the Handler answers Object methods
 * itself, returns the formatted text for @Resource methods, and for @Message methods builds and
 * logs a LogRecord when the level is enabled. Message methods return null.
 */
package com.priraro.i18n;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Gives implementations of message interfaces: a {@link Message} method logs its formatted text at
 * its {@link Severity} level through java.util.logging, with its {@link Thrown} throwable; a
 * {@link Resource} method returns its formatted text.
 */
public final class PlatformLogMessages {
  private static final Map<Class<?>, Object> BUNDLES = new ConcurrentHashMap<Class<?>, Object>();

  private PlatformLogMessages() {
  }

  public static <T> T get(Class<T> bundle) {
    // computeIfAbsent keeps one proxy per interface even when several threads ask at once; the
    // proxy uses the interface's own class loader.
    return bundle.cast(BUNDLES.computeIfAbsent(bundle, b -> Proxy.newProxyInstance(
        b.getClassLoader(), new Class<?>[] { b }, new Handler(Logger.getLogger(b.getName())))));
  }

  static String format(String pattern, Object[] args) {
    // Without arguments the pattern is returned as is, so quotes and braces stay literal; with
    // arguments MessageFormat rules apply, where "''" stands for one quote.
    return (null == args || args.length == 0) ? pattern : MessageFormat.format(pattern, args);
  }

  private static final class Handler implements InvocationHandler {
    private final Logger logger;

    Handler(Logger logger) {
      this.logger = logger;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
      // equals and hashCode use identity, and any other Object method, toString in practice,
      // returns the logger name, which is the interface's name.
      if (method.getDeclaringClass() == Object.class) {
        switch (method.getName()) {
          case "equals":
            return proxy == args[0];
          case "hashCode":
            return System.identityHashCode(proxy);
          default:
            return logger.getName();
        }
      }
      // @Resource is checked first, so a method carrying both annotations returns its text and
      // logs nothing.
      Resource resource = method.getAnnotation(Resource.class);
      if (null != resource) {
        return format(resource.value(), args);
      }
      Message message = method.getAnnotation(Message.class);
      if (null != message) {
        Severity severity = method.getAnnotation(Severity.class);
        // A method without @Severity logs at INFO.
        java.util.logging.Level level = (null == severity) ? java.util.logging.Level.INFO
            : severity.value().getJulLevel();
        // Formatting and record building are skipped when the level is disabled.
        if (logger.isLoggable(level)) {
          Code code = method.getAnnotation(Code.class);
          String text = format(message.value(), args);
          // A code is put before the text: code 12 with text "Started" gives "12: Started".
          LogRecord record = new LogRecord(level, (null == code) ? text : code.value() + ": " + text);
          record.setLoggerName(logger.getName());
          record.setSourceClassName(logger.getName());
          record.setSourceMethodName(method.getName());
          record.setThrown(thrownOf(method, args));
          logger.log(record);
        }
      }
      return null;
    }

    private static Throwable thrownOf(Method method, Object[] args) {
      if (null == args) {
        return null;
      }
      Annotation[][] paramAnnotations = method.getParameterAnnotations();
      for (int i = 0; i < args.length; i++) {
        for (Annotation a : paramAnnotations[i]) {
          if (a instanceof Thrown && args[i] instanceof Throwable) {
            return (Throwable) args[i];
          }
        }
      }
      if (method.isAnnotationPresent(Thrown.class)) {
        for (Object arg : args) {
          if (arg instanceof Throwable) {
            return (Throwable) arg;
          }
        }
      }
      return null;
    }
  }
}
