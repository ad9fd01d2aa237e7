package com.priraro.reflection.visitor;

import java.lang.reflect.Method;

/**
 * Called by a {@link ClassVisitor} for each method that passed its filter.
 *
 * @param <C> the type of the context handed through the visit
 */
public interface ClassMethodVisitor<C> {
  void visit(C ctx, Method m);
}
