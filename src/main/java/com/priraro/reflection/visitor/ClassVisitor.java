package com.priraro.reflection.visitor;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Walks the methods declared by a class: first the class itself (an interface included), then,
 * as configured, its superclasses and the interfaces of each class walked. Every type is walked
 * once. Built by {@link ClassVisitorBuilder}.
 *
 * @param <C> the type of the context handed to the method visitor
 */
public class ClassVisitor<C> {
  private final ClassMethodVisitor<C> visitor;
  private final ClassMethodVisitorFilter filter;
  private final boolean interfaces;
  private final boolean superclasses;

  ClassVisitor(ClassMethodVisitor<C> visitor, ClassMethodVisitorFilter filter,
      boolean interfaces, boolean superclasses) {
    this.visitor = visitor;
    this.filter = filter;
    this.interfaces = interfaces;
    this.superclasses = superclasses;
  }

  public void visit(C ctx, Class<?> clazz) {
    visit(ctx, clazz, new HashSet<Class<?>>());
  }

  private void visit(C ctx, Class<?> clazz, Set<Class<?>> seen) {
    if (null == clazz || !seen.add(clazz)) {
      return;
    }
    for (Method m : clazz.getDeclaredMethods()) {
      if (null == filter || filter.visit(m)) {
        visitor.visit(ctx, m);
      }
    }
    if (interfaces) {
      for (Class<?> iface : clazz.getInterfaces()) {
        visit(ctx, iface, seen);
      }
    }
    if (superclasses) {
      visit(ctx, clazz.getSuperclass(), seen);
    }
  }
}
