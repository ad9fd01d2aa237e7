/*
 * Sets properties of an object through a fluent chain: call a getter on the proxy, pass its result
 * to p or property, then call set on the setter that comes back. The property step takes the
 * single property recorded for the proxy from PropertyCapture, checks its type against the chosen
 * overload and stores it in lastProperty, while the new setter is stored in lastPropertySetter. A
 * setter's set or setReference checks both fields, then passes the property and value to the
 * abstract setCore or setReferenceCore that subclasses implement. Both fields are cleared after
 * every set attempt, whether it succeeds or throws, so each set needs a fresh p call.
 */
package com.priraro.model.beans;

import com.priraro.model.reflection.Type;

abstract class GenericObjectBuilderCore<TSelf, TObject> {
  /**
   * Created once per builder from the factory; captures are accepted from this exact proxy or from
   * any object of the same runtime class.
   */
  private final TObject proxy;
  /**
   * Property taken from the capture by the last p/property call; null means no property is
   * pending.
   */
  private ObjectProperty lastProperty;
  /**
   * Setter returned by the last p/property call; set is accepted only through this exact object.
   */
  private Object lastPropertySetter;

  /**
   * Package-visible so a wrapping builder can create its own proxy from the same factory.
   */
  final ObjectFactory<TObject> factory;

  GenericObjectBuilderCore(ObjectFactory<TObject> factory) {
    this.factory = factory;

    //always create a proxy
    proxy = PropertyCapture.createCaptureProxy(factory);
  }

  /**
   * Records the setter before returning it, so the identity checks in setCore and setReferenceCore
   * can reject any older setter.
   */
  private <T> T transitionTo(T propertySetter) {
    lastPropertySetter = propertySetter;
    return propertySetter;
  }

  abstract TObject buildOrRetrieve();

  abstract void reset();

  /**
   * PropertyCapture is read only when no property is pending; otherwise the pending property is
   * kept and the capture stack is left untouched.
   */
  private void captureLastProperty() {
    if (lastProperty == null) {
      PropertyCapture capture = PropertyCapture.peek();
      // pop runs only after this check passes, so a capture made through an unrelated proxy stays
      // where it was.
      if (capture == null || (!(capture.getProxy() == proxy) && !capture.getProxy().getClass().equals(proxy.getClass()))) {
        throw new IllegalStateException("Invoking a property/p method without using the proxy is illegal");
      }
      PropertyCapture.pop();
      // The capture has already been popped here; a capture listing zero or two properties throws
      // and leaves lastProperty null.
      if (capture.getProperties().size() != 1) {
        throw new IllegalStateException("Can't call more than one property for a PropertyCapture on the Generic object builders");
      }
      lastProperty = capture.getProperties().get(0);
    }
  }

  /**
   * A null expectedType, as passed by the generic overload, skips the type check and leaves it to
   * the isInstance test at set time.
   */
  private void validatePropertyCapture(Type<?> expectedType) {
    captureLastProperty();
    // Equality is exact: primitive overloads pass constants such as Type.INTEGER while boxed ones
    // pass Type.from of the wrapper class, so each overload accepts only a property whose recorded
    // type equals that Type.
    if (expectedType != null && !lastProperty.getType().equals(expectedType)) {
      // Clearing here makes the next p call read a fresh capture instead of reusing the mismatched
      // property.
      lastProperty = null;
      throw new IllegalStateException("Previously invoked property is not of the expected type!");
    }
  }

  /**
   * Throws while a property has been captured but no set has consumed it; any set attempt, even a
   * failing one, clears that state.
   */
  void validateInTerminalState() {
    if (lastProperty != null) {
      throw new IllegalStateException("After calling a proxy object, it must be followed by a set statement!");
    }
  }

  /**
   * Called only from the private overload below after validation; the subclass performs the actual
   * write and returns the builder for chaining.
   */
  abstract TSelf setCore(ObjectProperty property, Object value);

  /**
   * Reached only after the property is known to accept references and the reference type equals
   * the property type.
   */
  abstract TSelf setReferenceCore(ObjectProperty property, ValueReference<?> value);

  /**
   * Checks run in this order: setter identity, pending property, non-null reference, reference
   * support, then exact type equality between property and reference.
   */
  private TSelf setReferenceCore(Object propertySetter, ValueReference<?> value) {
    try {
      // Example: s1 = p(a), then s2 = p(b) with no set between; lastPropertySetter is now s2, so
      // s1.set throws here.
      if (lastPropertySetter != propertySetter) {
        throw new IllegalStateException("Unexpected property setter being invoked.  Must call set after calling p");
      }
      if (lastProperty == null) {
        throw new IllegalStateException("No property was invoked before calling the set method on a setter");
      }
      if (value == null) {
        throw new IllegalArgumentException("Can't set a null ValueReference");
      }
      if (!lastProperty.supportsReferences()) {
        throw new IllegalArgumentException("Property does not support references");
      }
      if (!lastProperty.getType().equals(value.getType())) {
        throw new IllegalArgumentException("Reference type does not match the property type");
      }

      // lastProperty has static type ObjectProperty, so this resolves to the abstract overload
      // rather than back to this private one.
      return setReferenceCore(lastProperty, value);
    } finally {
      // Runs on success and on every exception, so a failed set never leaves a selection pending.
      lastProperty = null;
      lastPropertySetter = null;
    }
  }

  /**
   * Unlike references, plain values are checked with isInstance rather than exact type equality.
   */
  private TSelf setCore(Object propertySetter, Object value) {
    try {
      if (lastPropertySetter != propertySetter) {
        throw new IllegalStateException("Unexpected property setter being invoked.  Must call set after calling p");
      }

      if (lastProperty == null) {
        throw new IllegalStateException("No property was invoked before calling the set method on a setter");
      }

      // Primitive arguments from BaseSetter arrive here boxed because the parameter is Object;
      // setUnchecked values pass through the same check.
      if (!lastProperty.getType().isInstance(value)) {
        throw new IllegalArgumentException("Value is not assignable to the property");
      }

      // As in setReferenceCore, the ObjectProperty argument selects the abstract overload.
      return setCore(lastProperty, value);
    } finally {
      lastProperty = null;
      lastPropertySetter = null;
    }
  }

  /**
   * Returns a proxy instance that is used to capture the property being modified.  Invoke a property
   * getter on the proxy and pass the result to p or property to select that property. <br/>
   * eg: gob.p(gob.getProxy().getName()).set("Hello")
   *
   * @return A proxy instance of the object being configured.
   */
  public TObject getProxy() {
    return proxy;
  }

  //
  //  Initializing setters
  //

  public BooleanSetter<TSelf> p(boolean propertyCapture) {
    // The argument's value is ignored; Java overload resolution picks the setter kind from the
    // getter's static return type, so an int getter selects p(int) and an Integer getter selects
    // p(Integer) rather than the generic p(TValue).
    return property(propertyCapture);
  }

  public CharacterSetter<TSelf> p(char propertyCapture) {
    return property(propertyCapture);
  }

  public ByteSetter<TSelf> p(byte propertyCapture) {
    return property(propertyCapture);
  }

  public ShortSetter<TSelf> p(short propertyCapture) {
    return property(propertyCapture);
  }

  public IntegerSetter<TSelf> p(int propertyCapture) {
    return property(propertyCapture);
  }

  public LongSetter<TSelf> p(long propertyCapture) {
    return property(propertyCapture);
  }

  public FloatSetter<TSelf> p(float propertyCapture) {
    return property(propertyCapture);
  }

  public DoubleSetter<TSelf> p(double propertyCapture) {
    return property(propertyCapture);
  }

  public BooleanSetterBoxed<TSelf> p(Boolean propertyCapture) {
    return property(propertyCapture);
  }

  public CharacterSetterBoxed<TSelf> p(Character propertyCapture) {
    return property(propertyCapture);
  }

  public ByteSetterBoxed<TSelf> p(Byte propertyCapture) {
    return property(propertyCapture);
  }

  public ShortSetterBoxed<TSelf> p(Short propertyCapture) {
    return property(propertyCapture);
  }

  public IntegerSetterBoxed<TSelf> p(Integer propertyCapture) {
    return property(propertyCapture);
  }

  public LongSetterBoxed<TSelf> p(Long propertyCapture) {
    return property(propertyCapture);
  }

  public FloatSetterBoxed<TSelf> p(Float propertyCapture) {
    return property(propertyCapture);
  }

  public DoubleSetterBoxed<TSelf> p(Double propertyCapture) {
    return property(propertyCapture);
  }

  public <TValue> ValueSetter<TValue, TSelf> p(TValue propertyCapture) {
    // Covers every other reference-typed getter result, such as a String or a user type.
    return property(propertyCapture);
  }

  /**
   * Validation runs before the setter is created, so on a type mismatch no new setter is recorded
   * and the previous lastPropertySetter stays.
   */
  public BooleanSetter<TSelf> property(boolean propertyCapture) {
    validatePropertyCapture(Type.BOOLEAN);
    return transitionTo(new BooleanSetterImpl());
  }

  public CharacterSetter<TSelf> property(char propertyCapture) {
    validatePropertyCapture(Type.CHARACTER);
    return transitionTo(new CharacterSetterImpl());
  }

  public ByteSetter<TSelf> property(byte propertyCapture) {
    validatePropertyCapture(Type.BYTE);
    return transitionTo(new ByteSetterImpl());
  }

  public ShortSetter<TSelf> property(short propertyCapture) {
    validatePropertyCapture(Type.SHORT);
    return transitionTo(new ShortSetterImpl());
  }

  public IntegerSetter<TSelf> property(int propertyCapture) {
    validatePropertyCapture(Type.INTEGER);
    return transitionTo(new IntegerSetterImpl());
  }

  public LongSetter<TSelf> property(long propertyCapture) {
    validatePropertyCapture(Type.LONG);
    return transitionTo(new LongSetterImpl());
  }

  public FloatSetter<TSelf> property(float propertyCapture) {
    validatePropertyCapture(Type.FLOAT);
    return transitionTo(new FloatSetterImpl());
  }

  public DoubleSetter<TSelf> property(double propertyCapture) {
    validatePropertyCapture(Type.DOUBLE);
    return transitionTo(new DoubleSetterImpl());
  }

  public BooleanSetterBoxed<TSelf> property(Boolean propertyCapture) {
    validatePropertyCapture(Type.from(Boolean.class));
    return transitionTo(new BooleanSetterBoxedImpl());
  }

  public CharacterSetterBoxed<TSelf> property(Character propertyCapture) {
    validatePropertyCapture(Type.from(Character.class));
    return transitionTo(new CharacterSetterBoxedImpl());
  }

  public ByteSetterBoxed<TSelf> property(Byte propertyCapture) {
    validatePropertyCapture(Type.from(Byte.class));
    return transitionTo(new ByteSetterBoxedImpl());
  }

  public ShortSetterBoxed<TSelf> property(Short propertyCapture) {
    validatePropertyCapture(Type.from(Short.class));
    return transitionTo(new ShortSetterBoxedImpl());
  }

  public IntegerSetterBoxed<TSelf> property(Integer propertyCapture) {
    validatePropertyCapture(Type.from(Integer.class));
    return transitionTo(new IntegerSetterBoxedImpl());
  }

  public LongSetterBoxed<TSelf> property(Long propertyCapture) {
    validatePropertyCapture(Type.from(Long.class));
    return transitionTo(new LongSetterBoxedImpl());
  }

  public FloatSetterBoxed<TSelf> property(Float propertyCapture) {
    validatePropertyCapture(Type.from(Float.class));
    return transitionTo(new FloatSetterBoxedImpl());
  }

  public DoubleSetterBoxed<TSelf> property(Double propertyCapture) {
    validatePropertyCapture(Type.from(Double.class));
    return transitionTo(new DoubleSetterBoxedImpl());
  }

  public <TValue> ValueSetter<TValue, TSelf> property(TValue propertyCapture) {
    // Null skips the type check, so any captured property is accepted here and the value is
    // checked against it when set is called.
    validatePropertyCapture(null);
    return transitionTo(new ValueSetterImpl<TValue>());
  }

  //
  //  Setter interfaces
  //

  interface UncheckedSetter<TBuilder> {
    /**
     * setUnchecked skips compile-time typing but still passes the isInstance check in setCore.
     */
    TBuilder setUnchecked(Object value);
  }

  public interface ValueSetter<TValue, TBuilder> extends UncheckedSetter<TBuilder> {
    TBuilder set(TValue value);
    TBuilder setReference(ValueReference<TValue> value);
  }

  public interface BooleanSetter<TBuilder> extends UncheckedSetter<TBuilder> {
    TBuilder set(boolean value);
    TBuilder setReference(ValueReference<Boolean> value) throws IllegalArgumentException;
  }

  /**
   * Boxed setters extend the primitive ones, so a boxed property can be set from either a
   * primitive or a wrapper value.
   */
  public interface BooleanSetterBoxed<TBuilder> extends BooleanSetter<TBuilder> {
    TBuilder set(Boolean value);
  }

  public interface ByteSetter<TBuilder> extends UncheckedSetter<TBuilder> {
    TBuilder set(byte value);
    TBuilder setReference(ValueReference<Byte> value);
  }

  public interface ByteSetterBoxed<TBuilder> extends ByteSetter<TBuilder> {
    TBuilder set(Byte value);
  }

  public interface CharacterSetter<TBuilder> extends UncheckedSetter<TBuilder> {
    TBuilder set(char value);
    TBuilder setReference(ValueReference<Character> value);
  }

  public interface CharacterSetterBoxed<TBuilder> extends CharacterSetter<TBuilder> {
    TBuilder set(Character value);
  }

  public interface DoubleSetter<TBuilder> extends UncheckedSetter<TBuilder> {
    TBuilder set(double value);
    TBuilder setReference(ValueReference<Double> value);
  }

  public interface DoubleSetterBoxed<TBuilder> extends DoubleSetter<TBuilder> {
    TBuilder set(Double value);
  }

  public interface FloatSetter<TBuilder> extends UncheckedSetter<TBuilder> {
    TBuilder set(float value);
    TBuilder setReference(ValueReference<Float> value);
  }

  public interface FloatSetterBoxed<TBuilder> extends FloatSetter<TBuilder> {
    TBuilder set(Float value);
  }

  public interface IntegerSetter<TBuilder> extends UncheckedSetter<TBuilder> {
    TBuilder set(int value);
    TBuilder setReference(ValueReference<Integer> value);
  }

  public interface IntegerSetterBoxed<TBuilder> extends IntegerSetter<TBuilder> {
    TBuilder set(Integer value);
  }

  public interface LongSetter<TBuilder> extends UncheckedSetter<TBuilder>  {
    TBuilder set(long value);
    TBuilder setReference(ValueReference<Long> value);
  }

  public interface LongSetterBoxed<TBuilder> extends LongSetter<TBuilder> {
    TBuilder set(Long value);
  }

  public interface ShortSetter<TBuilder> extends UncheckedSetter<TBuilder>  {
    TBuilder set(short value);
    TBuilder setReference(ValueReference<Short> value);
  }

  public interface ShortSetterBoxed<TBuilder> extends ShortSetter<TBuilder> {
    TBuilder set(Short value);
  }

  //
  //  Setter implementations
  //

  private abstract class BaseSetter<TValue> {
    /**
     * BaseSetter implements every set overload once and each subclass exposes only those its
     * interface declares; passing this, which is not an ObjectProperty, sends each call to the
     * private setCore(Object, Object) that checks setter identity.
     */
    public TSelf set(boolean value) {
      return setCore(this, value);
    }

    public TSelf set(char value) {
      return setCore(this, value);
    }

    public TSelf set(byte value) {
      return setCore(this, value);
    }

    public TSelf set(short value) {
      return setCore(this, value);
    }

    public TSelf set(int value) {
      return setCore(this, value);
    }

    public TSelf set(long value) {
      return setCore(this, value);
    }

    public TSelf set(float value) {
      return setCore(this, value);
    }

    public TSelf set(double value) {
      return setCore(this, value);
    }

    /**
     * With TValue fixed by the subclass, this one method satisfies set(Boolean), set(Integer) and
     * the like in the boxed interfaces, and set(TValue) in ValueSetter.
     */
    public TSelf set(TValue value) {
      return setCore(this, value);
    }

    public TSelf setUnchecked(Object value) {
      return setCore(this, value);
    }

    /**
     * Goes to the private setReferenceCore, which requires the property to support references and
     * its type to equal the reference's type.
     */
    public TSelf setReference(ValueReference<TValue> value) {
      return setReferenceCore(this, value);
    }
  }

  /**
   * The primitive implementations differ only in TValue, which fixes the reference type accepted
   * by setReference; all interface methods are inherited from BaseSetter.
   */
  private class BooleanSetterImpl extends BaseSetter<Boolean> implements BooleanSetter<TSelf> { }

  private class CharacterSetterImpl extends BaseSetter<Character> implements CharacterSetter<TSelf> { }

  private class ByteSetterImpl extends BaseSetter<Byte> implements ByteSetter<TSelf> { }

  private class ShortSetterImpl extends BaseSetter<Short> implements ShortSetter<TSelf> { }

  private class IntegerSetterImpl extends BaseSetter<Integer> implements IntegerSetter<TSelf> { }

  private class LongSetterImpl extends BaseSetter<Long> implements LongSetter<TSelf> { }

  private class FloatSetterImpl extends BaseSetter<Float> implements FloatSetter<TSelf> { }

  private class DoubleSetterImpl extends BaseSetter<Double> implements DoubleSetter<TSelf> { }

  //
  //  -- Boxed setter implementations
  //

  private class BooleanSetterBoxedImpl extends BaseSetter<Boolean> implements BooleanSetterBoxed<TSelf> { }

  /**
   * Boxed implementations match the primitive ones, except that their interfaces also declare set
   * with the wrapper type, which set(TValue) serves.
   */
  private class CharacterSetterBoxedImpl extends BaseSetter<Character> implements CharacterSetterBoxed<TSelf> { }

  private class ByteSetterBoxedImpl extends BaseSetter<Byte> implements ByteSetterBoxed<TSelf> { }

  private class ShortSetterBoxedImpl extends BaseSetter<Short> implements ShortSetterBoxed<TSelf> { }

  private class IntegerSetterBoxedImpl extends BaseSetter<Integer> implements IntegerSetterBoxed<TSelf> { }

  private class LongSetterBoxedImpl extends BaseSetter<Long> implements LongSetterBoxed<TSelf> { }

  private class FloatSetterBoxedImpl extends BaseSetter<Float> implements FloatSetterBoxed<TSelf> { }

  private class DoubleSetterBoxedImpl extends BaseSetter<Double> implements DoubleSetterBoxed<TSelf> { }

  //
  //  -- Value based implementation
  //

  private class ValueSetterImpl<TValue> extends BaseSetter<TValue> implements ValueSetter<TValue, TSelf> { }
}
