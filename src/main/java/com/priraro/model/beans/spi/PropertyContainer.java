/*
 * Holds one value slot per property of a given factory, so an object's state can be kept outside
 * the object itself. The constructor gives every slot a default, get and set read and write slots
 * by property or by name, and the serialize methods stream the slots as name-value pairs.
 * Properties that support references keep a ValueReference in their slot, and get and set go
 * through it.
 */
package com.priraro.model.beans.spi;

import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.beans.ValueReference;
import com.priraro.model.reflection.StringValueConverterFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores data in a map, so that it can be used as the backing state for an
 * ObjectFactory. The state of this container is managed externally to the
 * actual objects. This can be used for serialization and such.
 */
public class PropertyContainer {
	/**
	 * Keyed by the factory's own property objects; an ObjectRef holder lets a slot's value be
	 * replaced without touching the map.
	 */
	private final Map<ObjectProperty, ObjectRef> values = new LinkedHashMap<ObjectProperty, ObjectRef>();
	private final ObjectFactory<?> factory;

	public PropertyContainer(ObjectFactory<?> factory) {
		this.factory = factory;
		for (ObjectProperty property : factory.getProperties()) {
			ObjectRef ref = new ObjectRef();
			values.put(property, ref);
			// initialize the value with a ValueReference if supported
			if (property.supportsReferences()) {
				// Reference properties start with a default ValueReference, so later get and set
				// can cast the slot value and call into it directly.
				ref.value = ValueReference.createDefault(property.getType());
			} else {
				// initialize with default value
				ref.value = property.getType().getDefaultValue();
			}
		}
	}

	public void serializeValues(ObjectOutputStream out) throws IOException {
		for (ObjectProperty property : factory.getProperties()) {
			out.writeUTF(property.getName());
			// For reference properties get writes the referenced value, not the ValueReference
			// itself.
			out.writeObject(get(property));
		}
	}

	public void deserializeValues(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Reads exactly one name-value pair per factory property, matching serializeValues; values
		// are set by name, so reference properties receive them through their ValueReference and
		// others are converted as in set.
		for (int i=0; i<factory.getProperties().size(); ++i) {
			String property = in.readUTF();
			Object value = in.readObject();
			set(property, value);
		}
	}

	public <T> T get(String propertyName) {
		return get(factory.getProperty(propertyName));
	}

	@SuppressWarnings({"unchecked"})
	public <T> T get(ObjectProperty property) {
		// The property must come from this container's factory, otherwise there is no slot and ref
		// is null.
		ObjectRef ref = values.get(property);
		if (property.supportsReferences()) {
			return (T)((ValueReference<?>) ref.value).get();
		} else {
			return (T)ref.value;
		}
	}

	public <T> ValueReference<T> getReference(String propertyName) {
		return (ValueReference<T>) getReference(factory.getProperty(propertyName));
	}

	public ValueReference<?> getReference(ObjectProperty property) {
		if (!property.supportsReferences()) {
			throw new UnsupportedOperationException("Given ObjectProperty isn't a reference property");
		}
		return (ValueReference<?>) values.get(property).value;
	}

	public void set(String propertyName, Object value) {
		set(factory.getProperty(propertyName), value);
	}

	public void set(ObjectProperty property, Object value) {
		ObjectRef ref = values.get(property);
		if (property.supportsReferences()) {
			((ValueReference) ref.value).set(value);
		} else {
			if (value == null) {
				// A null value is replaced by the type's default value.
				value = property.getType().getDefaultValue();
			}
			else if (!property.getType().isInstance(value)) {
				// perform conversion to the expected type.  this will throw
				// a ClassCastException if it can't convert to that type.
				try {
					// A value of another type is converted through its text, e.g. a String given
					// to an Integer property goes to the Integer converter with that string.
					value = StringValueConverterFactory.getStringValue(
					   property.getType().getUnderlyingType(), value.toString());
				} catch (IllegalArgumentException e) {
					throw new ClassCastException("Can't convert value to " +
						property.getType());
				}
			}
			ref.value = value;
		}
	}

	public void setReference(String propertyName, ValueReference<?> value) {
		setReference(factory.getProperty(propertyName), value);
	}

	public void setReference(ObjectProperty property, ValueReference<?> value) {
		if (!property.supportsReferences()) {
			throw new UnsupportedOperationException("Given ObjectProperty isn't a reference property");
		}
		// A null reference resets the slot to a fresh default reference; a reference of another
		// type is rejected.
		if (value == null) {
			value = ValueReference.createDefault(property.getType());
		} else if (!property.getType().equals(value.getType())) {
			throw new IllegalArgumentException("Type for the ValueReference " +
				"doesn't match the type of the property");
		}
		ObjectRef ref = values.get(property);
		ref.value = value;
	}

	private static class ObjectRef {
		public Object value;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(this.value);
			return builder.toString();
		}
	}
}
