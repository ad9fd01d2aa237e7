package ${packageName};

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Creates {@link ${className}} instances whose calls go to the given handler.
 */
public class ${className}Factory {

  private final InvocationHandler handler;

  public ${className}Factory(InvocationHandler handler) {
    this.handler = handler;
  }

  public ${className} obtainInstance() {
    return (${className}) Proxy.newProxyInstance(${className}.class.getClassLoader(),
        new Class<?>[] { ${className}.class }, handler);
  }
}
