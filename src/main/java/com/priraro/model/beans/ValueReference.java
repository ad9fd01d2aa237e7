/*
 * Wraps a single mutable value together with its Type, choosing a storage class by that Type. The
 * factory methods check the value against the Type and hand it to createCore, which picks an
 * unboxed primitive holder when the underlying class is primitive and a generic holder otherwise.
 * Primitive holders compare by their stored primitive and always report isSet as true. The generic
 * holder rechecks each new value against its Type and reports isSet only for a non-null value.
 * Callers work only through the abstract get, set, getType and isSet methods, because the concrete
 * holders are private.
 */
package com.priraro.model.beans;

import com.priraro.model.reflection.RuntimeType;
import com.priraro.model.reflection.Type;
import com.priraro.model.reflection.TypeUtilities;

/**
 * A wrapper over a value of an arbitrary type.
 */
public abstract class ValueReference<T> {
    /**
     * The primitive overloads skip the Type lookup and the instance check and build the matching
     * holder directly; each resulting holder reports the fixed Type constant of its kind.
     */
    public static ValueReference<Boolean> create(boolean value) {
        return new BooleanValueReference(value);
    }

    public static ValueReference<Byte> create(byte value) {
        return new ByteValueReference(value);
    }

    public static ValueReference<Character> create(char value) {
        return new CharacterValueReference(value);
    }

    public static ValueReference<Short> create(short value) {
        return new ShortValueReference(value);
    }

    public static ValueReference<Integer> create(int value) {
        return new IntegerValueReference(value);
    }

    public static ValueReference<Long> create(long value) {
        return new LongValueReference(value);
    }

    public static ValueReference<Float> create(float value) {
        return new FloatValueReference(value);
    }

    public static ValueReference<Double> create(double value) {
        return new DoubleValueReference(value);
    }

    /**
     * Type.from(value) derives the Type from the value itself, so a null has nothing to derive
     * from and is rejected here with IllegalArgumentException.
     */
    public static <T> ValueReference<T> create(T value) {
        if (value == null) {
            throw new IllegalArgumentException("Can't call this create with a null value - use the other create with a type");
        }
        return create(Type.from(value), value);
    }

    public static <T> ValueReference<T> create(Class<T> type, T value) {
        return create(Type.from(type), value);
    }

    /**
     * Every typed factory path funnels here: the value must pass type.isInstance, or a
     * ClassCastException is thrown before any holder is created.
     */
    public static <T> ValueReference<T> create(Type<T> type, T value) {
        if (!type.isInstance(value)) {
            throw new ClassCastException("Value is not of a type given");
        }
        return createCore(type,value);
    }

    public static <T> ValueReference<T> createDefault(Class<T> type) {
        return createDefault(Type.from(type));
    }

    /**
     * Unlike create, this passes the Type's default value to createCore without the isInstance
     * check; for a non-primitive Type the DefaultValueReference constructor still checks it.
     */
    public static <T> ValueReference<T> createDefault(Type<T> type) {
        return createCore(type,type.getDefaultValue());
    }

    /**
     * Dispatches on the Type's underlying Class. Only a Class for which isPrimitive is true, such
     * as int.class, gets a specialized holder; a wrapper class such as Integer.class is not
     * primitive and falls through to DefaultValueReference.
     */
    private static <T> ValueReference<T> createCore(Type<T> type, T value) {
        ValueReference<?> result = null;
        Class<T> actual = type.getUnderlyingType();
        if (actual.isPrimitive()) {
            if (actual.equals(Boolean.TYPE)) {
                // Each cast unboxes the value into the primitive constructor, so a null value for
                // a primitive Type fails here with NullPointerException.
                result = new BooleanValueReference((Boolean) value);
            } else if (actual.equals(Byte.TYPE)) {
                result = new ByteValueReference((Byte) value);
            } else if (actual.equals(Short.TYPE)) {
                result = new ShortValueReference((Short) value);
            } else if (actual.equals(Integer.TYPE)) {
                result = new IntegerValueReference((Integer) value);
            } else if (actual.equals(Long.TYPE)) {
                result = new LongValueReference((Long) value);
            } else if (actual.equals(Float.TYPE)) {
                result = new FloatValueReference((Float) value);
            } else if (actual.equals(Double.TYPE)) {
                result = new DoubleValueReference((Double) value);
            } else if (actual.equals(Character.TYPE)) {
                result = new CharacterValueReference((Character) value);
            }
        }
        // Also covers void.class, which is primitive but matches none of the branches above.
        if (result == null) {
            result = new DefaultValueReference(type,value);
        }
        // Unchecked cast; the branches above pair each primitive class with its own wrapper, so T
        // matches the holder's element type.
        return (ValueReference<T>) result;
    }

    public abstract Type<T> getType();

    public abstract T get();

    public abstract void set(T value);

    /**
     * Primitive holders always return true; the generic holder returns true only when its value is
     * non-null.
     */
    public abstract boolean isSet();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();

    /**
     * Holds an unboxed boolean, so set unboxes its argument and a null argument throws
     * NullPointerException. equals requires the same holder class and the same primitive, and
     * hashCode and toString go through the boxed Boolean so they give Boolean's results.
     */
    private static class BooleanValueReference extends ValueReference<Boolean> {
        private boolean value;

        public BooleanValueReference(boolean value) {
            this.value = value;
        }

        @Override
        public Type<Boolean> getType() {
            return Type.BOOLEAN;
        }

        @Override
        public Boolean get() {
            return value;
        }

        @Override
        public void set(Boolean value) {
            this.value = value;
        }

        @Override
        public boolean isSet() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof BooleanValueReference && ((BooleanValueReference) obj).value == this.value;
        }

        @Override
        public int hashCode() {
            return Boolean.valueOf(value).hashCode();
        }

        @Override
        public String toString() {
            return Boolean.valueOf(value).toString();
        }
    }

    /**
     * Same pattern as the boolean holder, for byte; equality checks the holder class, so a
     * ByteValueReference never equals a ShortValueReference holding the same number.
     */
    private static class ByteValueReference extends ValueReference<Byte> {
        private byte value;

        public ByteValueReference(byte value) {
            this.value = value;
        }

        @Override
        public Type<Byte> getType() {
            return Type.BYTE;
        }

        @Override
        public Byte get() {
            return value;
        }

        @Override
        public void set(Byte value) {
            this.value = value;
        }

        @Override
        public boolean isSet() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof ByteValueReference && ((ByteValueReference) obj).value == this.value;
        }

        @Override
        public int hashCode() {
            return Byte.valueOf(value).hashCode();
        }

        @Override
        public String toString() {
            return Byte.valueOf(value).toString();
        }
    }

    private static class ShortValueReference extends ValueReference<Short> {
        private short value;

        public ShortValueReference(short value) {
            this.value = value;
        }

        @Override
        public Type<Short> getType() {
            return Type.SHORT;
        }

        @Override
        public Short get() {
            return value;
        }

        @Override
        public void set(Short value) {
            this.value = value;
        }

        @Override
        public boolean isSet() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof ShortValueReference && ((ShortValueReference) obj).value == this.value;
        }

        @Override
        public int hashCode() {
            return Short.valueOf(value).hashCode();
        }

        @Override
        public String toString() {
            return Short.valueOf(value).toString();
        }
    }

    /**
     * Holds an unboxed int; because it is a separate class, an IntegerValueReference holding 5 is
     * not equal to a LongValueReference holding 5, even though both print 5.
     */
    private static class IntegerValueReference extends ValueReference<Integer> {
        private int value;

        public IntegerValueReference(int value) {
            this.value = value;
        }

        @Override
        public Type<Integer> getType() {
            return Type.INTEGER;
        }

        @Override
        public Integer get() {
            return value;
        }

        @Override
        public void set(Integer value) {
            this.value = value;
        }

        @Override
        public boolean isSet() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof IntegerValueReference && ((IntegerValueReference) obj).value == this.value;
        }

        @Override
        public int hashCode() {
            return Integer.valueOf(value).hashCode();
        }

        @Override
        public String toString() {
            return Integer.valueOf(value).toString();
        }
    }

    private static class LongValueReference extends ValueReference<Long> {
        private long value;

        public LongValueReference(long value) {
            this.value = value;
        }

        @Override
        public Type<Long> getType() {
            return Type.LONG;
        }

        @Override
        public Long get() {
            return value;
        }

        @Override
        public void set(Long value) {
            this.value = value;
        }

        @Override
        public boolean isSet() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof LongValueReference && ((LongValueReference) obj).value == this.value;
        }

        @Override
        public int hashCode() {
            return Long.valueOf(value).hashCode();
        }

        @Override
        public String toString() {
            return Long.valueOf(value).toString();
        }
    }

    private static class FloatValueReference extends ValueReference<Float> {
        private float value;

        public FloatValueReference(float value) {
            this.value = value;
        }

        @Override
        public Type<Float> getType() {
            return Type.FLOAT;
        }

        @Override
        public Float get() {
            return value;
        }

        @Override
        public void set(Float value) {
            this.value = value;
        }

        @Override
        public boolean isSet() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            // Float.compare instead of == makes NaN equal to NaN and keeps 0.0f and -0.0f
            // distinct, which matches Float.hashCode, so equal holders hash alike.
            return obj instanceof FloatValueReference && Float.compare(((FloatValueReference) obj).value, this.value) == 0;
        }

        @Override
        public int hashCode() {
            return Float.valueOf(value).hashCode();
        }

        @Override
        public String toString() {
            return Float.valueOf(value).toString();
        }
    }

    private static class DoubleValueReference extends ValueReference<Double> {
        private double value;

        public DoubleValueReference(double value) {
            this.value = value;
        }

        @Override
        public Type<Double> getType() {
            return Type.DOUBLE;
        }

        @Override
        public Double get() {
            return value;
        }

        @Override
        public void set(Double value) {
            this.value = value;
        }

        @Override
        public boolean isSet() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            // Double.compare for the same reason as in the float holder: NaN equals NaN and 0.0
            // differs from -0.0, consistent with Double.hashCode.
            return obj instanceof DoubleValueReference && Double.compare(((DoubleValueReference) obj).value, this.value) == 0;
        }

        @Override
        public int hashCode() {
            return Double.valueOf(value).hashCode();
        }

        @Override
        public String toString() {
            return Double.valueOf(value).toString();
        }
    }

    /**
     * Holds an unboxed char; toString yields the one-character string, so a holder of 'a' prints
     * a.
     */
    private static class CharacterValueReference extends ValueReference<Character> {
        private char value;

        public CharacterValueReference(char value) {
            this.value = value;
        }

        @Override
        public Type<Character> getType() {
            return Type.CHARACTER;
        }

        @Override
        public Character get() {
            return value;
        }

        @Override
        public void set(Character value) {
            this.value = value;
        }

        @Override
        public boolean isSet() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof CharacterValueReference && ((CharacterValueReference) obj).value == this.value;
        }

        @Override
        public int hashCode() {
            return Character.valueOf(value).hashCode();
        }

        @Override
        public String toString() {
            return Character.valueOf(value).toString();
        }
    }

    /**
     * Generic holder for any Type that is not primitive, including wrapper classes. It keeps the
     * Type so later set calls can be checked against it, and it exposes a runtime Type
     * parameterized by that element Type.
     */
    private static class DefaultValueReference<T> extends ValueReference<T> implements RuntimeType<DefaultValueReference<T>> {
        private T value;
        private Type<T> type;

        public DefaultValueReference(Type<T> type, T value) {
            this.type = type;
            // Routing the constructor through setCore means the value obeys the isInstance check
            // from construction onward, not only after set.
            setCore(value);
        }

        @Override
        public Type<T> getType() {
            return type;
        }

        @Override
        public Type<DefaultValueReference<T>> getRuntimeType() {
            // Builds the parameterized Type DefaultValueReference<type> from the raw class and the
            // element Type, so holders of different element Types report different runtime Types
            // even when they compare equal.
            return Type.build(DefaultValueReference.class,type);
        }

        @Override
        public T get() {
            return value;
        }

        private void setCore(T value) {
            if (!type.isInstance(value)) {
                throw new ClassCastException("Value is not an instance of this type");
            }
            this.value = value;
        }

        @Override
        public void set(T value) {
            setCore(value);
        }

        @Override
        public boolean isSet() {
            // A null value counts as unset; whether null can be stored at all depends on
            // type.isInstance accepting it.
            return value != null;
        }

        @Override
        public int hashCode() {
            // Hash of 3 folded with multiplier 23 over the value only, since equals ignores the
            // type. A null value contributes 0, giving 23 * 3 + 0 = 69.
            int hash = 3;
            hash = 23 * hash + (this.value != null ? this.value.hashCode() : 0);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Exact class comparison, so only another DefaultValueReference can be equal; value
            // equality is then delegated to TypeUtilities.equals.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final DefaultValueReference<T> other = (DefaultValueReference<T>) obj;
            return TypeUtilities.equals(this.value,other.value);
        }        

        @Override
        public String toString() {
            // String concatenation renders a null value as the text null instead of throwing.
            return "" + value;
        }
    }
}
