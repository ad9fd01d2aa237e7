/*
 * Wraps another builder core and forwards writes, buildOrRetrieve and reset to it, returning
 * itself so chained calls keep this wrapper's type. It builds its own proxy from the inner factory
 * and keeps its own selection state, calling the inner builder's abstract write methods directly.
 */
package com.priraro.model.beans;

public final class GenericObjectBuilderOrSetter<TObject>
  extends GenericObjectBuilderCore<GenericObjectBuilderOrSetter<TObject>, TObject>
{
  private final GenericObjectBuilderCore<?, TObject> inner;

  GenericObjectBuilderOrSetter(GenericObjectBuilderCore<?, TObject> inner) {
    super(inner.factory);
    this.inner = inner;
  }

  @Override
  protected GenericObjectBuilderOrSetter<TObject> setCore(ObjectProperty property, Object value) {
    inner.setCore(property, value);
    return this;
  }

  @Override
  protected GenericObjectBuilderOrSetter<TObject> setReferenceCore(ObjectProperty property, ValueReference<?> value) {
    inner.setReferenceCore(property, value);
    return this;
  }

  @Override
  public TObject buildOrRetrieve() {
    return inner.buildOrRetrieve();
  }

  @Override
  public void reset() {
    inner.reset();
  }

  public boolean isBuilder() {
    return inner instanceof GenericObjectBuilder;
  }
}
