/*
 * Records property values through setCore and setReferenceCore, where a second value for the same
 * property replaces the first. On build() it gets a fresh instance from the factory and replays
 * every recorded entry. The map persists until reset(), so one builder can produce several objects
 * with the same values.
 */
package com.priraro.model.beans;

import com.priraro.model.reflection.Type;

import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of {@link ObjectBuilder<T>} which will handle any {@link
 * Type} descriptor (including class representations of beans, {@link com.priraro.model.reflection.Structure}s, or {@link
 * com.priraro.model.reflection.Enumeration}s).
 *
 */
public final class GenericObjectBuilder<TObject> extends GenericObjectBuilderCore<GenericObjectBuilder<TObject>, TObject> {

    // Pending property values, applied to a new instance on build()
    private final Map<ObjectProperty, Object> values = new HashMap<ObjectProperty, Object>();

    /**
     * Returns a new {@link ObjectBuilder<T>} using the given {@link Type} descriptor.
     */
    public static <T> GenericObjectBuilder<T> get(Type<T> target) {
        // Resolves the factory from the descriptor; the class and factory overloads below differ
        // only in where the factory comes from.
        ObjectFactory<T> factory = ObjectFactory.get(target);
        return new GenericObjectBuilder<T>(factory);
    }

    public static <T> GenericObjectBuilder<T> get(Class<T> target) {
        ObjectFactory<T> factory = ObjectFactory.get(target);
        return new GenericObjectBuilder<T>(factory);
    }

    public static <T> GenericObjectBuilder<T> get(ObjectFactory<T> factory) {
        return new GenericObjectBuilder<T>(factory);
    }

    GenericObjectBuilder(ObjectFactory<TObject> factory) {
        super(factory);
    }

    public TObject build() {
        validateInTerminalState();
        // Each call creates a new instance, so setting values after a build does not change
        // objects already returned.
        TObject instance = factory.create();
        for (Map.Entry<ObjectProperty, Object> entry : values.entrySet()) {
            ObjectProperty property = entry.getKey();
            Object value = entry.getValue();
            // Reference values are applied through setReference rather than set; HashMap iteration
            // applies properties in no fixed order.
            if (value instanceof ValueReference) {
                property.setReference(instance, (ValueReference) value);
            } else {
                property.set(instance, value);
            }
        }
        return instance;
    }

    @Override
    public void reset() {
        // Clears only the pending values; the factory stays, so the builder can be reused for the
        // same type.
        validateInTerminalState();
        values.clear();
    }

    @Override
    protected GenericObjectBuilder<TObject> setCore(ObjectProperty property, Object value) {
        values.put(property, value);
        return this;
    }

    @Override
    protected GenericObjectBuilder<TObject> setReferenceCore(ObjectProperty property, ValueReference<?> value) {
        values.put(property, value);
        return this;
    }

    /**
     * Always builds a new instance rather than retrieving an existing one.
     */
    @Override
    TObject buildOrRetrieve() {
        return build();
    }

    public GenericObjectBuilderOrSetter<TObject> asBuilderOrSetter() {
        return new GenericObjectBuilderOrSetter<TObject>(this);
    }
}
