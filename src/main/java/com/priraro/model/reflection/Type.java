package com.priraro.model.reflection;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Type & generic type resolution. This class is based upon maps off actual
 * generic variables (e.g. {@link TypeVariable}) to actual types.
 */
public final class Type<T>
{
    /** Well known primitive types */
    public static Type<Boolean>   BOOLEAN   = from(Boolean.TYPE);
    public static Type<Character> CHARACTER = from(Character.TYPE);
    public static Type<Byte>      BYTE      = from(Byte.TYPE);
    public static Type<Short>     SHORT     = from(Short.TYPE);
    public static Type<Integer>   INTEGER   = from(Integer.TYPE);
    public static Type<Long>      LONG      = from(Long.TYPE);
    public static Type<Float>     FLOAT     = from(Float.TYPE);
    public static Type<Double>    DOUBLE    = from(Double.TYPE);

    /** Underlying java type of this type */
    private Class<T> underlyingType;
    /** Owner of this type */
    private Type<?> owner;
    /** Resolved component type if we are an array */
    private Type<?> resolvedComponentType;
    /** Resolved super class */
    private Type<? super T> resolvedSuperclass;
    /** Resolved interfaces */
    private Map<Class<?>, Type<?>> resolvedInterfaces;
    /** Type variable to type mapping */
    private Map<TypeVariable<?>, Type<?>> variableMapping;
    /** List of resolved type parameters */
    private List<Type<?>> typeArguments;

    /**
     * Cannot create value directly
     */
    private Type(final Class<T> base)
    {
        this.underlyingType = base;
    }

    /**
     * Try to get best type for given value. This is only useful for strict types.
     * Guessing the generic type arguments based on value contents is <b>not</b>
     * accurate. However, if the value implements {@link RuntimeType} then such
     * will be consulted. Otherwise the {@link Class} returned by
     * {@link Object#getClass()} is used to determine type.
     *
     * @param value The value to get the type from.
     * @return The type for value.
     */
    public static <T> Type<T> from(final T value)
    {
        if (value == null)
            throw new IllegalArgumentException("Can't get the type of the target since it is null");

        final Class<?> c = value.getClass();
        if (value instanceof RuntimeType)
        {
            @SuppressWarnings("unchecked")
            final Type<T> t = (Type<T>)((RuntimeType)value).getRuntimeType();
            // A RuntimeType must describe exactly the value's own class, otherwise the result
            // would not match the object.
            if (!c.equals(t.getUnderlyingType()))
                throw new IllegalArgumentException("Specified RuntimeType must return a type"
                                    + " with the same underlying type as the target class itself."
                                    + " I.e. TypeList<String> for a class TypedList<T>");
            return t;
        }
        else
            return from((Class<T>)value.getClass());
    }

    /**
     * Build a type for class without any type arguments. Type variables that
     * are not bound anywhere in the hierarchy resolve to their raw bound.
     *
     * @param c The class to bind to.
     * @return The new type for class (with all vars as raw bindings).
     */
    public static <T> Type<T> from(final Class<T> c)
    {
        final Type<T> ret = new Type<>(c);

        // Arrays resolve their component type and report Object as superclass. Primitives and
        // Object itself are left with no superclass, interfaces or arguments.
        if (c.isArray())
        {
            ret.resolvedComponentType = from(c.getComponentType());
            ret.resolvedSuperclass = from(Object.class);
        }
        else if (!c.isPrimitive() && !c.equals(Object.class))
        {
            // Each call starts with fresh maps, so no resolution state is shared between separate
            // from() calls.
            final Map<java.lang.reflect.Type, Type<?>> typeVariables = new HashMap<>();
            final Map<Class<?>, Type<?>> rawTypes = new HashMap<>();
            // Bounds are not validated for raw classes.
            ret.resolveCore(c, typeVariables, rawTypes, false);
        }

        return ret;
    }

    /**
     * Build a type using the specified generic class and type arguments.
     *
     * @param c The generic class to bind to.
     * @param actualTypes The actual type arguments.
     * @return The new type (with specified type arguments).
     */
    public static <T, U extends T> Type<U> build(Class<T> c, Class<?>... actualTypes)
    {
        // One raw-type map is shared across all arguments, so repeated classes yield the same Type
        // instance.
        final Map<Class<?>, Type<?>> rawTypes = new HashMap<>();
        final Type<?>[] resolvedTypes = new Type<?>[actualTypes.length];
        // Each Class argument becomes a raw type, so any generic argument class gets its variables
        // resolved to their bounds.
        for (int i = 0; i < resolvedTypes.length; i++)
            resolvedTypes[i] = resolveRaw(actualTypes[i], rawTypes);
        return buildCore(c, resolvedTypes, rawTypes);
    }

    /**
     * Build a type using the specified generic class and type arguments.
     *
     * @param c The generic class to bind to.
     * @param actualTypes The actual type arguments.
     * @return The new type (with specified type arguments).
     */
    public static <T, U extends T> Type<U> build(Class<T> c, Type<?>... actualTypes)
    {
        return buildCore(c, actualTypes, new HashMap<Class<?>, Type<?>>());
    }

    /**
     * Build a type using the specified generic class and resolved type arguments.
     *
     * @param owner The generic class to bind to.
     * @param resolvedTypes The resolved type arguments.
     * @param rawTypes Raw types resolved mapping.
     * @return The new type (with specified type arguments).
     */
    private static <T, U extends T> Type<U> buildCore(Class<T> owner,
                                                      Type<?>[] resolvedTypes,
                                                      Map<Class<?>, Type<?>> rawTypes)
    {
        final TypeVariable<?>[] variables = owner.getTypeParameters();

        // Both checks throw before anything is built. The argument count must equal the number of
        // declared type parameters.
        if (variables.length == 0)
            throw new IllegalArgumentException("Can't create a type for a non-generic type");
        if (variables.length != resolvedTypes.length)
            throw new IllegalArgumentException("Didn't specify enough arguments for the type variable");

        final Type<T> ret = new Type<>(owner);
        ret.variableMapping = new HashMap<>();
        for (int i = 0; i < variables.length; i++)
        {
            // Arguments are mapped and recorded in declaration order, which getTypeArguments() and
            // equals() rely on.
            ret.variableMapping.put(variables[i], resolvedTypes[i]);
            ret.addTypeArgument(resolvedTypes[i]);
        }

        // Explicitly built types are validated against the declared bounds, and an argument
        // outside its bound throws IllegalArgumentException.
        ret.resolveCore(owner, new HashMap<java.lang.reflect.Type,Type<?>>(), rawTypes, true);
        @SuppressWarnings("unchecked")
        final Type<U> ret1 = (Type<U>)ret;
        return ret1;
    }

    /**
     * The resolved owner of this type (if applicable). This is not for
     * contained type arguments. This only applies to where the type
     * was reached from while resolving.
     *
     * @return The owner of this type or null if top level type.
     */
    public Type<?> getOwner()
    {
        return owner;
    }

    /**
     * The actual class associated with this type.
     *
     * @return The class.
     */
    public Class<T> getUnderlyingType()
    {
        return underlyingType;
    }

    /**
     * If underlying type is an array this is the component type.
     *
     * @return The component type if this type is an array type.
     */
    public Type<?> getComponentType()
    {
        return resolvedComponentType;
    }

    /**
     * The supertype of this type. This is used to traverse up the chain of
     * types described by this type resolution facility.
     *
     * @return The supertype of this or null if there is none.
     */
    public Type<? super T> getSuperclass()
    {
        return resolvedSuperclass;
    }

    /**
     * The interfaces supported by this particular type.
     *
     * @return A collection of resolved types for interfaces.
     */
    public Collection<Type<?>> getInterfaces()
    {
        if (resolvedInterfaces == null)
            return Collections.emptyList();
        return resolvedInterfaces.values();
    }

    /**
     * This is the list of type arguments for the underlying type class.
     *
     * @return The actual list of type arguments for underlying type or
     * non-modifiable empty list.
     */
    public List<Type<?>> getTypeArguments()
    {
        if (typeArguments == null)
            return Collections.emptyList();
        return Collections.unmodifiableList(typeArguments);
    }

    /**
     * Automatically get the best default value for the underlying type
     *
     * @return <code>null</code> or <code>0/0.0</code>
     * @see TypeUtilities#getDefaultValue
     */
    @SuppressWarnings("unchecked")
    public T getDefaultValue()
    {
        return getDefaultValue(false);
    }

    /**
     * Automatically get the best default value for the underlying type
     *
     * @param declaration Passed on to {@link TypeUtilities}.
     * @return <code>null</code> or <code>0/0.0</code>
     * @see TypeUtilities#getDefaultValue
     */
    public T getDefaultValue(boolean declaration)
    {
        return TypeUtilities.getDefaultValue(underlyingType, declaration);
    }

    /**
     * Check if given value is an instance of resolved type. Essentially this
     * is the same method {@link Class#isInstance(java.lang.Object)} but is type
     * parameter safe.
     *
     * @param o The value to check against the type.
     * @return True if o is an instance of this type, false otherwise.
     */
    public boolean isInstance(Object o)
    {
        if (o == null)
            return !underlyingType.isPrimitive();
        else if (o instanceof RuntimeType)
            return isAssignableFrom(((RuntimeType)o).getRuntimeType());
        else
            return TypeUtilities.isAssignableFrom(underlyingType, o.getClass());
    }

    /**
     * Determine if this type is assignable from some other type. Because we
     * take into account the parameterized types this is not the same as
     * simply {@link Class#isAssignableFrom(java.lang.Class)}.
     *
     * @param c The class to check.
     * @return True if input type is assignable to underlying type.
     */
    public boolean isAssignableFrom(Class<?> c)
    {
        return isAssignableFrom(from(c));
    }

    /**
     * Determine if this type is assignable from some other parameterized type.
     * Because we take into account the parameterized types this is not the same
     * as simply {@link Class#isAssignableFrom(java.lang.Class)}.
     *
     * @param type The type to check.
     * @return True if input type is assignable to underlying type.
     */
    public boolean isAssignableFrom(Type<?> type)
    {
        return isAssignableFrom(type, new HashSet<Type<?>>());
    }

    private boolean isAssignableFrom(Type<?> type, Set<Type<?>> history)
    {
        // already visited types are assumed to match to stop recursion
        if (!history.add(type))
            return true;
        if (TypeUtilities.isAssignableFrom(underlyingType, type.underlyingType))
        {
            if (typeArguments != null && !typeArguments.isEmpty())
            {
                // The other type is first viewed as this class so the type arguments line up by
                // index. For example, checking List<Number> against ArrayList<Integer> compares
                // Number with the Integer bound to List's E. Arguments are compared by
                // assignability, not equality.
                type = type.asType(underlyingType);
                for (int i=0; i<typeArguments.size(); i++)
                    if (!typeArguments.get(i).isAssignableFrom(type.typeArguments.get(i), new HashSet<Type<?>>(history)))
                        return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Internal method to map interface type variables to their actual resolved
     * type.
     *
     * @param c The interface class to look up.
     * @return The resolved type mapping.
     */
    private Type<?> resolveInterface(Class<?> c)
    {
        if (underlyingType.equals(c))
            return this;

        if (resolvedInterfaces != null)
        {
            Type<?> type = resolvedInterfaces.get(c);
            if (type != null)
                return type;

            // When the interface is not recorded directly, a recorded sub-interface is searched
            // for and viewed as the requested one.
            for (Map.Entry<Class<?>,Type<?>> e : resolvedInterfaces.entrySet())
                if (c.isAssignableFrom(e.getKey()))
                    return e.getValue().asType(c);
        }

        // Interfaces reached only through the superclass are looked up there recursively.
        if (resolvedSuperclass != null)
            return resolvedSuperclass.resolveInterface(c);

        return null;
    }

    /**
     * Get resolved type of bound to class.
     *
     * @param <U> Super type variable
     * @param c The class to get the resolved type for.
     * @return The matching type resolved (bound) to class or null if not found
     * or not assignable.
     */
    @SuppressWarnings("unchecked")
    public <U, V extends U> Type<V> asType(Class<U> c)
    {
        if (c.isAssignableFrom(underlyingType))
        {
            // Interfaces are found through the interface map, and classes by walking the
            // superclass chain. Null is returned when c is not a supertype.
            if (c.isInterface())
                return (Type<V>)resolveInterface(c);
            
            Type<?> curr = this;
            do
            {
                if (curr.underlyingType.equals(c))
                    return (Type<V>)curr;
                curr = curr.resolvedSuperclass;
            }
            while (curr != null);
        }

        return null;
    }

    /**
     * Resolve the type of field according to {@link Field#getGenericType()}.
     *
     * @param f The field to resolve.
     * @param <U> The resolved return type.
     * @return The resolved type (based on type mapping).
     * @throws IllegalArgumentException if field doesn't belong to class or it
     * super/interfaces.
     */
    public <U> Type<U> resolveFieldType(Field f)
    {
        // The field must be declared by this class or one of its supertypes. Resolution then uses
        // this type's variable mapping.
        if (!f.getDeclaringClass().isAssignableFrom(underlyingType))
            throw new IllegalArgumentException("Field doesn't belong to this type");

        return resolveGenericType(f.getGenericType());
    }

    /**
     * Resolve the type of method return.
     *
     * @param m The method to inspect.
     * @param <U> The resolved return type.
     * @return The resolved type (based on type mapping).
     * @throws IllegalArgumentException if method doesn't belong to class or it
     * super/interfaces.
     */
    public <U> Type<U> resolveReturnType(Method m)
    {
        if (!m.getDeclaringClass().isAssignableFrom(underlyingType))
            throw new IllegalArgumentException("Method doesn't belong to this type");

        return resolveGenericType(m.getGenericReturnType());
    }

    /**
     * Resolve the parameter's of this method according to specific type.
     *
     * @param m The method to inspect.
     * @return The resolved parameter types as resolved by this type.
     * @throws IllegalArgumentException if method doesn't belong to class or it
     * super/interfaces.
     */
    public Type<?>[] resolveParameterTypes(Method m)
    {
        if (!m.getDeclaringClass().isAssignableFrom(underlyingType))
            throw new IllegalArgumentException("Method doesn't belong to this type");

        final java.lang.reflect.Type[] generic = m.getGenericParameterTypes();
        final Type<?>[] resolved = new Type<?>[generic.length];

        for (int i=0; i<resolved.length; i++)
            resolved[i] = resolveGenericType(generic[i]);

        return resolved;
    }

    /**
     * Resolve a java generic type relative to the type mapping of this type.
     *
     * @param t The generic type to resolve.
     * @return The resolved type.
     */
    public <U> Type<U> resolveGenericType(java.lang.reflect.Type t)
    {
        // Resolution starts with fresh maps and does not validate bounds.
        return resolveRelative(t, new HashMap<java.lang.reflect.Type,Type<?>>(), new HashMap<Class<?>,Type<?>>(), false);
    }

    /**
     * Do the actual work of validating bounds between type and what is required.
     *
     * @param resolved The resolved bound (properly substituted).
     * @param bounds The actual type bounds (unresolved).
     * @param rawTypes Raw types resolved mapping.
     */
    private void validateBounds(Type<?> resolved, java.lang.reflect.Type[] bounds, Map<Class<?>,Type<?>> rawTypes)
    {
        for (java.lang.reflect.Type bound : bounds)
        {
            // Each bound is resolved against this type's mapping with validation on, and the
            // resolved value must be assignable to every bound.
            Type<?> resolvedBound = resolveRelative(bound, new HashMap<java.lang.reflect.Type,Type<?>>(), rawTypes, true);

            if (!resolvedBound.isAssignableFrom(resolved))
                throw new IllegalArgumentException(resolved + " is not within the type bounds of " + resolvedBound);
        }
    }

    /**
     * Resolve a java generic type relative to this type.
     *
     * @param t The generic type to resolve.
     * @param resolvedTypes Already resolved generic types.
     * @param rawTypes Raw types resolved mapping.
     * @param validate Whether to validate type bounds.
     * @return The resolved type or null if the kind of type is unknown.
     */
    private <U> Type<U> resolveRelative(java.lang.reflect.Type t, Map<java.lang.reflect.Type,Type<?>> resolvedTypes, Map<Class<?>,Type<?>> rawTypes, boolean validate)
    {
        Type<?> ret = null;
        if (t instanceof Class<?>)
            ret = resolveRaw((Class<?>)t, rawTypes);
        else if (t instanceof ParameterizedType)
        {
            final ParameterizedType pt = (ParameterizedType)t;
            final Class<?> rawType = TypeUtilities.getRawType(pt.getRawType());

            ret = new Type<>(rawType);
            ret.owner = this;
            // The nested parameterized type gets a copy of this mapping, so its own bindings do
            // not leak into this type while outer variables stay visible.
            ret.variableMapping = variableMapping == null ? new HashMap<TypeVariable<?>, Type<?>>() : new HashMap<TypeVariable<?>, Type<?>>(variableMapping);

            ret.resolveCore(pt, resolvedTypes, rawTypes, validate);
        }
        else if (t instanceof TypeVariable<?>)
        {
            final TypeVariable<?> v = (TypeVariable<?>)t;

            // may not find resolved type as it may be a method type parameter
            if (variableMapping != null)
                ret = variableMapping.get(v);
            // Variables absent from the mapping, such as a method's own type parameters, resolve
            // to the raw class of their bound.
            if (ret == null)
                ret = resolveRaw(TypeUtilities.getRawType(v), rawTypes);
            if (validate)
                validateBounds(ret, v.getBounds(), rawTypes);
        }
        else if (t instanceof WildcardType)
        {
            final WildcardType w = (WildcardType)t;
            final java.lang.reflect.Type[] bounds = w.getUpperBounds();

            // a wildcard without upper bounds is treated as Object
            if (bounds.length == 0)
                ret = resolveRaw(Object.class, rawTypes);
            else
            {
                // only the first upper bound is used as the type; lower bounds are ignored
                ret = resolveRelative(bounds[0], resolvedTypes, rawTypes, validate);
                if (validate)
                    validateBounds(ret, bounds, rawTypes);
            }
        }
        else if (t instanceof GenericArrayType)
        {
            final GenericArrayType g = (GenericArrayType)t;
            final java.lang.reflect.Type b = g.getGenericComponentType();
            final Type<?> resolvedComp = resolveRelative(b, resolvedTypes, rawTypes, validate);
            // A zero-length array is created only to obtain the array Class for the resolved
            // component type.
            final Object emptyArray = Array.newInstance(resolvedComp.getUnderlyingType(), 0);

            ret = new Type<>(emptyArray.getClass());
            ret.owner = this;
            // Copied for the same reason as for parameterized types.
            ret.variableMapping = new HashMap<>(variableMapping);
            ret.resolvedComponentType = resolvedComp;
            // Array types always report Object as their superclass, matching from(Class) for
            // arrays.
            ret.resolvedSuperclass = (Type)resolveRaw(Object.class, rawTypes);
        }

        @SuppressWarnings("unchecked")
        final Type<U> out = (Type<U>)ret;
        return out;
    }

    private void addTypeArgument(Type<?> arg)
    {
        if (typeArguments == null)
            typeArguments = new ArrayList<>();
        typeArguments.add(arg);
    }

    private void addInterface(Class<?> iface, Type<?> type)
    {
        if (resolvedInterfaces == null)
            resolvedInterfaces = new HashMap<>();
        resolvedInterfaces.put(iface, type);
    }

    /** Get existing resolved raw type or resolve and record a new one */
    private static Type<?> resolveRaw(Class<?> rawType, Map<Class<?>,Type<?>> rawTypes)
    {
        Type<?> ret = rawTypes.get(rawType);
        if (ret == null)
        {
            // Raw types are cached per map, so a class resolves once per resolution and cycles
            // through raw types reuse the same instance.
            ret = Type.from(rawType);
            rawTypes.put(rawType, ret);
        }
        return ret;
    }
    
    /**
     * Core method to construct types.
     *
     * @param genericType The type to resolve.
     * @param resolvedTypes The resolved types.
     * @param rawTypes Raw types resolved mapping.
     * @param validate Whether to validate type bounds.
     */
    private void resolveCore(java.lang.reflect.Type genericType,
                             Map<java.lang.reflect.Type,Type<?>> resolvedTypes,
                             Map<Class<?>,Type<?>> rawTypes,
                             boolean validate)
    {
        if (variableMapping == null)
            variableMapping = new HashMap<>();

        // Registering both the class and its generic form before recursing lets self-referential
        // declarations find this instance instead of resolving forever.
        resolvedTypes.put(underlyingType, this);
        resolvedTypes.put(genericType, this); // may duplicate

        // first try to resolve the type arguments in their entirety
        if (genericType instanceof ParameterizedType)
        {
            final ParameterizedType ptype = (ParameterizedType)genericType;
            // Indexes of actual arguments and declared variables correspond one to one.
            final java.lang.reflect.Type[] actualTypes = ptype.getActualTypeArguments();
            final TypeVariable<?>[] variables = underlyingType.getTypeParameters();

            for (int i=0; i<actualTypes.length; i++)
            {
                // Only variables with no entry in resolvedTypes get resolved, recorded as a type
                // argument and mapped. Others keep whatever mapping they already have.
                Type<?> t = resolvedTypes.get(variables[i]);

                // only resolve variables that aren't resolved yet
                if (t == null)
                {
                    t = resolveRelative(actualTypes[i], resolvedTypes, rawTypes, validate);
                    if (validate)
                        validateBounds(t, variables[i].getBounds(), rawTypes);
                    addTypeArgument(t);
                    variableMapping.put(variables[i], t);
                }
            }
        }
        else
        {
            // register this as raw type unless one is already registered
            Type<?> prev;
            // Registers this as the raw type for its class only if none is recorded yet. When a
            // previous entry exists, put() has already replaced it, so it is put back and the
            // first registration for a class always wins.
            if ((prev= rawTypes.put(underlyingType, this)) != null)
                rawTypes.put(underlyingType, prev);

            // no more owner for actual classes
            owner = null;

            // unbound type variables resolve to their raw type
            for (TypeVariable<Class<T>> var : underlyingType.getTypeParameters())
            {
                Type<?> t = variableMapping.get(var);
                if (t == null)
                {
                    t = resolveRaw(TypeUtilities.getRawType(var), rawTypes);
                    addTypeArgument(t);
                    variableMapping.put(var, t);
                }
                if (validate)
                    validateBounds(t, var.getBounds(), rawTypes);
            }
        }

        // traverse up the hierarchy which will resolve this one and all its
        // interfaces (which will traverse up themselves...)
        Class<? super T> superClass = underlyingType.getSuperclass();
        if (superClass != null)
        {
            // Only Object, interfaces and primitives have no superclass here, so the chain always
            // ends at Object for classes.
            resolvedSuperclass = new Type<>(superClass);
            resolvedSuperclass.owner = this;
            // The superclass shares this type's mapping object rather than a copy. Variables bound
            // while resolving up the hierarchy therefore become visible through this type too.
            // Distinct classes declare distinct TypeVariable keys, so entries do not collide.
            resolvedSuperclass.variableMapping = variableMapping;
            resolvedSuperclass.resolveCore(underlyingType.getGenericSuperclass(), resolvedTypes, rawTypes, validate);
        }

        // interfaces
        Class<?>[] interfaces = underlyingType.getInterfaces();
        java.lang.reflect.Type[] genericInterfaces = underlyingType.getGenericInterfaces();
        for (int i=0; i<interfaces.length; i++)
        {
            // An interface already reached through another path of this hierarchy (sharing its
            // mapping) is reused, not
            // built again. With diamond-shaped hierarchies, every path then holds the same Type
            // instance.
            Type<?> resolvedInterface = resolvedTypes.get(interfaces[i]);
            if (resolvedInterface == null || resolvedInterface.variableMapping != variableMapping)
            {
                resolvedInterface = new Type<>(interfaces[i]);
                resolvedInterface.owner = this;
                // Shares the same mapping object as the superclass does, for the same reason.
                resolvedInterface.variableMapping = variableMapping;
                resolvedInterface.resolveCore(genericInterfaces[i], resolvedTypes, rawTypes, validate);
            }
            addInterface(interfaces[i], resolvedInterface);
        }
    }

    @Override
    public int hashCode()
    {
        // The class hash is XORed with 73, then argument hashes are summed. Summing ignores order,
        // so Map<String, Integer> and Map<Integer, String> hash alike, which equals() still tells
        // apart.
        int hash = 73;
        hash ^= this.underlyingType.hashCode();
        if (typeArguments != null)
        {
            for (Type<?> t : typeArguments)
                if (t != this)
                    hash += t.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof Type) && equals((Type<?>)o);
    }

    public boolean equals(Type<?> p)
    {
        if (!underlyingType.equals(p.underlyingType))
            return false;
        if (typeArguments != null)
        {
            // Arguments are compared position by position. A matching underlying class implies the
            // same number of declared parameters.
            for (int i=0; i<typeArguments.size(); i++)
            {
                final Type<?> a = typeArguments.get(i), b = p.typeArguments.get(i);
                if (a == this || b == p ? !a.underlyingType.equals(b.underlyingType) : !a.equals(b))
                    return false;
            }
        }
        return true;
    }

    private void buildString(StringBuilder sb)
    {
        if (underlyingType.isArray())
        {
            // Arrays print as their component followed by [], for example int[][] for a
            // two-dimensional int array.
            resolvedComponentType.buildString(sb);
            sb.append("[]");
        }
        else
        {
            // Simple names are used, so List<String> prints without packages, and a Map argument
            // prints as Map<String, Integer>.
            sb.append(underlyingType.getSimpleName());
            if (typeArguments != null)
            {
                sb.append("<");
                boolean next = false;
                for (Type<?> ta : typeArguments)
                {
                    if (next)
                        sb.append(", ");
                    if (ta == this)
                        sb.append(underlyingType.getSimpleName());
                    else
                        ta.buildString(sb);
                    next = true;
                }
                sb.append(">");
            }
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder ret = new StringBuilder();
        buildString(ret);
        return ret.toString();
    }
}
