/*
 * Base for object factories that hold a fixed, named set of properties given at construction.
 * Lookups, equality and hashing all derive from that property map. Two factories compare equal
 * when their produced type and each property's name, type and reference support match.
 */
package com.priraro.model.beans.spi;

import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common base class for ObjectFactory implementations. Stores and provides
 * functionality for access to and operations on a set of ObjectProperty's.
 * 
 * @param <T> The type that this factory produces
 */
public abstract class AbstractObjectFactory<T> extends ObjectFactory<T> {
	/**
	 * Insertion order is kept, so getProperties yields properties in the order passed to the
	 * constructor.
	 */
	protected final Map<String, ObjectProperty> properties = new LinkedHashMap<String, ObjectProperty>();
	private final String description;

	protected AbstractObjectFactory() {
		this(null);
	}

	protected AbstractObjectFactory(String description,
			ObjectProperty ... properties) {
		this.description = description;
		// initialize this based on the given set of ObjectProperty
		for (ObjectProperty accessor : properties) {
			// put returns the earlier entry for the same name, so a repeated name fails
			// construction.
			if (this.properties.put(accessor.getName(), accessor) != null) {
				throw new IllegalArgumentException("Duplicate property specified: " +
					accessor.getName());
			}
		}
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public Collection<ObjectProperty> getProperties() {
		return properties.values();
	}

	@Override
	public ObjectProperty getProperty(String name) {
		ObjectProperty property = properties.get(name);
		// An unknown name throws instead of returning null; use hasProperty to test first.
		if (property == null) {
			throw new IllegalArgumentException("Property with name " + name + " not found");
		}
		return property;
	}

	@Override
	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AbstractObjectFactory<?>) {
			AbstractObjectFactory<?> other = (AbstractObjectFactory<?>) obj;
			// The description and the identities of the property objects are ignored; only type,
			// property count, names, property types and reference flags count.
			if (!getType().equals(other.getType())) {
				return false;
			}
			if (properties.size() != other.properties.size()) {
				return false;
			}
			for (Map.Entry<String, ObjectProperty> entry : properties.entrySet()) {
				ObjectProperty property = entry.getValue();
				ObjectProperty otherProperty = other.properties.get(entry.getKey());
				if (otherProperty == null) {
					return false;
				}
				if (!otherProperty.getType().equals(property.getType())) {
					return false;
				}
				if (property.supportsReferences()!=otherProperty.supportsReferences()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		for (ObjectProperty property : properties.values()) {
			// Summing makes the hash independent of property order; XOR with 0xffffffff flips
			// every bit for reference properties, e.g. an inner hash of 5 becomes -6.
			int innerHash = property.getName().hashCode() ^ property.getType().hashCode();
			if (property.supportsReferences()) {
				innerHash = innerHash ^ 0xffffffff;
			}
			hash += innerHash;
		}
		return hash;
	}
}
