/*
 * Property accessor that reads and writes a value either in an instance's PropertyContainer or,
 * when the instance has none, by calling the bean's getter and setter through reflection.
 * Subclasses decide through hasContainer and getContainer whether an instance is container-backed,
 * and get, set and their reference forms check that first. Reference access works only on
 * container-backed instances, and the reflective path needs the bindings made by the second
 * constructor.
 */
package com.priraro.model.beans.spi;

import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.beans.ValueReference;
import com.priraro.model.reflection.Type;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base class for all ObjectProperty's that can be stored in a property collection.
 * The generated factory classes will use classes derived from this class to
 * implement the ObjectProperty instances.
 */
public abstract class PropertyContainerObjectProperty implements ObjectProperty {
	private final String name;
	/**
	 * Both bindings stay null when the first constructor is used, and the setter binding also
	 * stays null when no setter name is given.
	 */
	private Method getMethodBinding;
	private Method setMethodBinding;
	private final Type<?> type;
	private final String description;
	private final boolean supportsReferences;

	/**
	 * With no method bindings, get and set succeed only on instances that have a container.
	 */
	protected PropertyContainerObjectProperty(String name, String description,
	                                          boolean supportsReferences,
	                                          Type<?> type) {
		this.name = name;
		this.description = description;
		this.supportsReferences = supportsReferences;
		this.type = type;
	}

	protected PropertyContainerObjectProperty(String name, String description,
	                                          boolean supportsReferences,
			Type<?> beanType, String getMethodName, String setMethodName)
		throws NoSuchMethodException {
		this.name = name;
		this.description = description;
		this.supportsReferences = supportsReferences;
		// getMethod finds only public methods, here one taking no arguments, and throws
		// NoSuchMethodException when none matches.
		getMethodBinding = beanType.getUnderlyingType().getMethod(getMethodName);
		if (setMethodName != null) {
			// The setter must take exactly the getter's return type as its single parameter.
			setMethodBinding = beanType.getUnderlyingType().getMethod(
					setMethodName, getMethodBinding.getReturnType());
		}
		// The property type is derived from the getter's return type as seen from the bean type.
		type = beanType.resolveReturnType(getMethodBinding);
	}

	public String getName() {
		return name;
	}

	public Method getGetMethodBinding() {
		return getMethodBinding;
	}

	public Method getSetMethodBinding() {
		return setMethodBinding;
	}

	public Type<?> getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public boolean supportsReferences() {
		return supportsReferences;
	}

	public Object get(Object instance) {
		if (hasContainer(instance)) {
			// The container returns the referenced value for reference properties, not the
			// ValueReference.
			return getContainer(instance).get(this);
		} else {
			Method getMethod = getGetMethodBinding();
			if (getMethod == null) {
				throw new UnsupportedOperationException("This method " +
					"doesn't have a get method binding, so can't be called " +
					"on non-PropertyContainer based instances");
			}
			try {
				return getMethod.invoke(instance);
			} catch (InvocationTargetException ex) {
				// InvocationTargetException means the getter itself threw; its exception is kept
				// as the cause.
				throw new IllegalArgumentException("Can't invoke get method on the given instance",
					ex);
			} catch (IllegalAccessException ex) {
				throw new UnsupportedOperationException("Not able to dynamically "
					+ "invoke the set method on the given instance", ex);
			}
		}
	}

	public void set(Object instance, Object value) {
		if (hasContainer(instance)) {
			// Container-backed writes go through the container's type conversion and null
			// handling.
			getContainer(instance).set(this, value);
		} else {
			Method setMethod = getSetMethodBinding();
			if (setMethod == null) {
				throw new UnsupportedOperationException("Set is only supported "
				 + "on generated bean instances or if the bean interface "
				+ "explicitly allows it. This property doesn't have a setMethod binding.");
			} else {
				try {
					setMethod.invoke(instance, value);
				} catch (InvocationTargetException ex) {
					throw new IllegalArgumentException("Can't invoke set method on the given instance",
						ex);
				} catch (IllegalAccessException ex) {
					throw new UnsupportedOperationException("Not able to dynamically "
						+ "invoke the set method on the given instance", ex);
				}
			}
		}
	}

	public ValueReference<?> getReference(Object instance) {
		if (hasContainer(instance)) {
			return getContainer(instance).getReference(this);
		} else {
			// Without a container there is no stored ValueReference to return, so such instances
			// are rejected.
			throw new UnsupportedOperationException("Can't get a reference " +
				"from a non-generated bean");
		}
	}

	public void setReference(Object instance, ValueReference<?> value) {
		if (hasContainer(instance)) {
			getContainer(instance).setReference(this, value);
		} else {
			throw new UnsupportedOperationException("Can't set a reference " +
				"from a non-generated bean");
		}
	}

	/**
	 * Called only after hasContainer has returned true for the same instance.
	 */
	protected abstract PropertyContainer getContainer(Object instance);

	// if the instance has a container for the state, then return true, otherwise false
	protected abstract boolean hasContainer(Object instance);

	public String toString() {
		return name;
	}
}
