/*
 * Writes properties straight onto one existing instance through the inherited builder chain;
 * buildOrRetrieve returns that same instance, and reset has nothing to clear.
 */
package com.priraro.model.beans;

public final class GenericObjectSetter<TObject>
  extends GenericObjectBuilderCore<GenericObjectSetter<TObject>, TObject> {
  private final TObject instance;


  /**
   * The factory obtained for the instance supplies the proxy created in the superclass
   * constructor.
   */
  public static <T> GenericObjectSetter<T> get(T instance) {
    ObjectFactory<T> factory = ObjectFactory.get(instance);
    return new GenericObjectSetter<T>(instance, factory);
  }

  private GenericObjectSetter(TObject instance, ObjectFactory<TObject> factory) {
    super(factory);

    this.instance = instance;
  }

  public TObject retrieve() {
    return instance;
  }

  @Override
  protected GenericObjectSetter<TObject> setCore(ObjectProperty property, Object value) {
    property.set(instance, value);
    return this;
  }

  @Override
  protected GenericObjectSetter<TObject> setReferenceCore(ObjectProperty property, ValueReference<?> value) {
    property.setReference(instance, value);
    return this;
  }

  @Override
  TObject buildOrRetrieve() {
    return retrieve();
  }

  /**
   * The wrapper writes to this setter's instance but has its own proxy and selection state.
   */
  public GenericObjectBuilderOrSetter<TObject> asBuilderOrSetter() {
    return new GenericObjectBuilderOrSetter<TObject>(this);
  }

  @Override
  void reset() {
  }
}
