package com.priraro.reflection.visitor;

import java.lang.reflect.Method;

/**
 * Decides which methods a {@link ClassVisitor} hands to its {@link ClassMethodVisitor}.
 */
public interface ClassMethodVisitorFilter {
  /**
   * @return true if the method is to be visited
   */
  boolean visit(Method m);
}
