package com.priraro.reflection.visitor;

/**
 * Builds a {@link ClassVisitor}. By default neither superclasses nor interfaces are walked and
 * every method is visited.
 *
 * @param <C> the type of the context handed to the method visitor
 */
public class ClassVisitorBuilder<C> {
  private ClassMethodVisitor<C> visitor;
  private ClassMethodVisitorFilter filter;
  private boolean interfaces;
  private boolean superclasses;

  public ClassVisitorBuilder<C> visitor(ClassMethodVisitor<C> visitor) {
    this.visitor = visitor;
    return this;
  }

  public ClassVisitorBuilder<C> filter(ClassMethodVisitorFilter filter) {
    this.filter = filter;
    return this;
  }

  public ClassVisitorBuilder<C> interfaces(boolean interfaces) {
    this.interfaces = interfaces;
    return this;
  }

  public ClassVisitorBuilder<C> superclasses(boolean superclasses) {
    this.superclasses = superclasses;
    return this;
  }

  public ClassVisitor<C> build() {
    if (null == visitor) {
      throw new IllegalStateException("a method visitor must be given");
    }
    return new ClassVisitor<C>(visitor, filter, interfaces, superclasses);
  }
}
