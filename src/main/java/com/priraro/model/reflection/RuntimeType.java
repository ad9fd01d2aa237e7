package com.priraro.model.reflection;

/**
 * Interface used to expose a {@link Type} from which to find attributes for
 * this object.
 *
 * It should return an object representing runtime information
 * about the object.
 *
 */
public interface RuntimeType<T> {
    /**
     * Implementations return the type that describes this object at runtime.
     */
    Type<T> getRuntimeType();
}
