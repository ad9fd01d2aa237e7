/*
 * Wraps a reflection Type and computes, once in the constructor, its JVM descriptor, its generic
 * signature and its kind. Both the descriptor and the signature come from the recursive
 * buildDescriptor walk: the descriptor pass leaves out type arguments, and the signature pass
 * includes them. The Java source form is rebuilt on each buildCodeSignature call by a parallel
 * walk, buildJavaSignature, which resolves the outermost class name through an ImportManager. Both
 * walks accept Class, ParameterizedType, GenericArrayType, WildcardType and TypeVariable and throw
 * IllegalArgumentException for any other Type. Nested types are emitted from the outermost
 * enclosing type inward, using a stack.
 */
package com.priraro.codegen;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Basic {@link JvmType} implementation.
 *
 */
public class ClassJvmType implements JvmType {
	
	/**
	 * Kept because the source form is not cached: buildCodeSignature walks this type again on
	 * every call.
	 */
	private final Type type;
	private final JvmTypeKind kind;
	private final String descriptor;
	/**
	 * Null when the signature pass gives the same text as the descriptor pass. For example, String
	 * gives Ljava/lang/String; twice, but List<String> gives the descriptor Ljava/util/List; and
	 * the signature Ljava/util/List<Ljava/lang/String;>;.
	 */
	private final String signature;
	
	/**
	 * Maps both primitive classes (such as int.class) and their wrapper classes to kinds. Any
	 * class missing from this table is treated as an ordinary class or array.
	 */
	private static final Map<Class<?>, JvmTypeKind> kindMapping = new HashMap<Class<?>, JvmTypeKind>();

		// build the class to kind mapping
    static {
    	// Wrapper classes get *_BOXED kinds; the descriptor and source switches send these to the
    	// class path, so they are written as L...; or as a class name.
    	kindMapping.put(Boolean.class, JvmTypeKind.BOOLEAN_BOXED);
    	kindMapping.put(Character.class, JvmTypeKind.CHARACTER_BOXED);
    	kindMapping.put(Byte.class, JvmTypeKind.BYTE_BOXED);
    	kindMapping.put(Short.class, JvmTypeKind.SHORT_BOXED);
    	kindMapping.put(Integer.class, JvmTypeKind.INTEGER_BOXED);
    	kindMapping.put(Long.class, JvmTypeKind.LONG_BOXED);
    	kindMapping.put(Float.class, JvmTypeKind.FLOAT_BOXED);
    	kindMapping.put(Double.class, JvmTypeKind.DOUBLE_BOXED);
    	kindMapping.put(boolean.class, JvmTypeKind.BOOLEAN);
    	kindMapping.put(char.class, JvmTypeKind.CHARACTER);
    	kindMapping.put(byte.class, JvmTypeKind.BYTE);
    	kindMapping.put(short.class, JvmTypeKind.SHORT);
    	kindMapping.put(int.class, JvmTypeKind.INTEGER);
    	kindMapping.put(long.class, JvmTypeKind.LONG);
    	kindMapping.put(float.class, JvmTypeKind.FLOAT);
    	kindMapping.put(double.class, JvmTypeKind.DOUBLE);
    }
    
    /**
     * Captures our generated type and extracts the descriptor+signature and type kind.
     * 
     * @param type
     * 			The type to extract the information from
     */
	public ClassJvmType(Type type) {
		this.type = type;
		StringBuilder sb = new StringBuilder();

		// The erased pass: type arguments are skipped, so the result is a plain JVM descriptor.
		buildDescriptor(sb, type, false);
		this.descriptor = sb.toString();
		sb = new StringBuilder();

		// The same walk again, this time writing type arguments and wildcard markers.
		buildDescriptor(sb, type, true);
		String sig = sb.toString();
		if(descriptor.equals(sig)) {
			this.signature = null;
		} else {
			this.signature = sig;
		}

		// Kind is worked out from the Type itself, apart from the descriptor text.
		this.kind = determineKind(type);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JvmTypeKind getKind() {
		return kind;
	}

	/**
	 * {@inheritDoc}
	 * For class descriptors (<code>L...;</code>) the binary class name is extracted, otherwise the descriptor
	 * itself is returned.
	 */
	@Override
	public String getName() {
		if(descriptor.startsWith("L")) {
			return descriptor.substring(1, descriptor.length() - 1);
		}
		return descriptor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescriptor() {
		return descriptor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSignature() {
		return signature;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasSignature() {
		return signature != null;
	}

	/**
	 * Figures out the Java source representation of the type.
	 *
	 * @param imports
	 * 			The import manager used to resolve the class names
	 * @return the correct java signature for this type
	 */
	@Override
	public String buildCodeSignature(ImportManager imports) {
		StringBuilder codeSignature = new StringBuilder();

		// A fresh map is made for each call and passed down the whole recursion.
		buildJavaSignature(codeSignature, type, imports, new HashMap<Type,Type>());
		return codeSignature.toString();
	}

    /**
     * Only the links of an enclosing-type chain reach here; a raw Class has no arguments to write.
     */
    private static List<Type> getTypeArguments(final Type target) {
        if(target instanceof Class) {
            return Collections.emptyList();
        } else if(target instanceof ParameterizedType) {
            return Arrays.asList(((ParameterizedType)target).getActualTypeArguments());
        } else {
            throw new IllegalArgumentException("Unsupported type: " + target);
        }
    }

    /**
     * For a top-level class both branches give null, and that null ends the chain loops in the two
     * declared-type builders.
     */
    private static Type getEnclosingClass(final Type target) {
        if(target instanceof Class) {
            return ((Class<?>)target).getEnclosingClass();
        } else if(target instanceof ParameterizedType) {
            return ((ParameterizedType)target).getOwnerType();
        } else {
            throw new IllegalArgumentException("Unsupported type: " + target);
        }
    }

    /**
     * Keeps the dollar signs from Class.getName, for example java/util/Map$Entry. The builders
     * rely on this when they cut nested names apart.
     */
    private static String getBinaryName(final Type target) {
        if(target instanceof Class) {
            return ((Class<?>)target).getName().replace(".", "/");
        } else if(target instanceof ParameterizedType) {
            return getBinaryName(((ParameterizedType)target).getRawType());
        } else {
            throw new IllegalArgumentException("Unsupported type: " + target);
        }
    }

    private static String getSimpleName(final Type target) {
        if(target instanceof Class) {
            return ((Class<?>)target).getSimpleName();
        } else if(target instanceof ParameterizedType) {
            return getSimpleName(((ParameterizedType)target).getRawType());
        } else {
            throw new IllegalArgumentException("Unsupported type: " + target);
        }
    }

    /**
     * Each dimension adds one bracket before the component, so int[][] becomes [[I.
     */
    private static void buildArrayDescriptor(final StringBuilder descriptor, Type componentType, boolean isSignature) {
        descriptor.append('[');
        buildDescriptor(descriptor, componentType, isSignature);
    }

    /**
     * The chain is pushed from the innermost type outward, so the first pop gives the outermost
     * type. Example: Map.Entry<String,Integer> is written as L, then java/util/Map, then $Entry,
     * then <Ljava/lang/String;Ljava/lang/Integer;>, then the closing semicolon. Type arguments are
     * joined with no separator, as JVM signatures require.
     */
    private static void buildDeclaredDescriptor(final StringBuilder descriptor, Type type, boolean isSignature) {
        descriptor.append('L');

        final Stack<Type> types = new Stack<>();
        do {
            types.add(type);
            type = getEnclosingClass(type);
        }
        while(type != null);

        Type t = types.pop();

        //Start with the binary name of the most enclosing class.
        final String className = getBinaryName(t);
        descriptor.append(className);

        if(isSignature) {
            List<Type> arguments = getTypeArguments(t);

            if(!arguments.isEmpty()) {
                descriptor.append('<');
                for(final Type typeArg : arguments) {
                    buildDescriptor(descriptor, typeArg, isSignature);
                }
                descriptor.append('>');
            }
        }

        //Then incrementally move through all enclosing classes and
        //their type parameters.
        while(!types.isEmpty()) {
            //If last character is a  > then this is a parameterized class.
            //The appended . starts the nested name for this parameterized class.
            if(isSignature && descriptor.charAt(descriptor.length() - 1) == '>') {
                // After a parameterized outer type, a dot separates the nested part, as in
                // Outer<Ljava/lang/String;>.Inner. Otherwise the binary-name dollar sign is kept.
                descriptor.append('.');
            } else {
                descriptor.append('$');
            }

            final Type outer = t;
            t = types.pop();
            // Removes the outer binary name plus one separator character, leaving only the nested
            // type's own name, for example Entry from java/util/Map$Entry.
            descriptor.append(getBinaryName(t).substring(getBinaryName(outer).length() + 1));

            if(isSignature) {
                List<Type> arguments = getTypeArguments(t);

                if(!arguments.isEmpty()) {
                    descriptor.append('<');
                    for(final Type typeArg : arguments) {
                        buildDescriptor(descriptor, typeArg, isSignature);
                    }
                    descriptor.append('>');
                }
            }
        }

        descriptor.append(';');
    }

    private static void buildDescriptor(final StringBuilder descriptor, final Type type, final boolean isSignature) {
        if(type instanceof Class) {
            final Class<?> clazz = (Class<?>)type;
            if(clazz.isArray()) {
                buildArrayDescriptor(descriptor, clazz.getComponentType(), isSignature);
            } else {
                JvmTypeKind targetKind = kindMapping.get(clazz);
                if (targetKind != null) {
                    switch(targetKind) {
                        // Primitive kinds write their one-letter JVM code and stop, so they never
                        // reach the class path.
                        case INTEGER:    descriptor.append('I'); return;
                        case BYTE:    descriptor.append('B'); return;
                        case LONG:   descriptor.append('J'); return;
                        case DOUBLE: descriptor.append('D'); return;
                        case FLOAT:  descriptor.append('F'); return;
                        case CHARACTER:   descriptor.append('C'); return;
                        case SHORT:  descriptor.append('S'); return;
                        case BOOLEAN:   descriptor.append('Z'); return;
                        // Boxed kinds fall through here, so Integer is written as
                        // Ljava/lang/Integer; rather than I.
                        default: break;
                    }
                }
                // boxed primitives and all other classes
                buildDeclaredDescriptor(descriptor, clazz, isSignature);
            }
        } else if(type instanceof ParameterizedType) {
            buildDeclaredDescriptor(descriptor, type, isSignature);
        } else if(type instanceof GenericArrayType) {
            final GenericArrayType array = (GenericArrayType)type;
            buildArrayDescriptor(descriptor, array.getGenericComponentType(), isSignature);
        } else if(type instanceof WildcardType) {
            final WildcardType wildcard = (WildcardType)type;
            Type[] bounds = wildcard.getLowerBounds();

            // A lower bound gives -, as in ? super Integer becoming -Ljava/lang/Integer;. Only the
            // first bound is used.
            if(bounds.length > 0) {
                descriptor.append('-');
                buildDescriptor(descriptor, bounds[0], isSignature);
            } else {
                bounds = wildcard.getUpperBounds();

                // Reflection reports Object as the upper bound of an unbounded wildcard, so ? and
                // ? extends Object both become *.
                if(!bounds[0].equals(Object.class)) {
                    descriptor.append('+');
                    buildDescriptor(descriptor, bounds[0], isSignature);
                } else {
                    descriptor.append('*');
                }
            }
        } else if(type instanceof TypeVariable) {
            final TypeVariable<?> tv = (TypeVariable<?>)type;
            // A type variable is written as its first declared bound, not by its name; an
            // unbounded T becomes Ljava/lang/Object;.
            buildDescriptor(descriptor, tv.getBounds()[0], isSignature);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }

    /**
     * The table is checked before isArray so that wrapper classes get a *_BOXED kind rather than
     * CLASS. Parameterized types, wildcards and type variables take the kind of their raw type or
     * first bound.
     */
    private static JvmTypeKind determineKind(final Type type) {
        if(type instanceof Class) {
        	Class<?> cls = (Class<?>)type;
        	JvmTypeKind result = kindMapping.get(cls);
        	if(result != null) {
        		return result; // a primitive or a boxed primitive
        	}
            if(cls.isArray()) {
                return JvmTypeKind.ARRAY;
            } else {
            	return JvmTypeKind.CLASS; // any class
            }
        } else if(type instanceof ParameterizedType) {
            return determineKind(((ParameterizedType)type).getRawType());
        } else if(type instanceof GenericArrayType) {
            return JvmTypeKind.ARRAY;
        } else if(type instanceof WildcardType) {
            return determineKind(((WildcardType)type).getUpperBounds()[0]);
        } else if(type instanceof TypeVariable) {
            final TypeVariable<?> tv = (TypeVariable<?>)type;
            return determineKind(tv.getBounds()[0]);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }
	
	/**
	 * The component is written before the brackets, so String[][] recurses down to String and then
	 * adds [] at each level, giving String[][].
	 */
	private static void buildArrayJavaSignature(final StringBuilder descriptor, 
			final Type componentType, final ImportManager imports, final Map<Type,Type> parameterMapping) {
        buildJavaSignature(descriptor, componentType, imports, parameterMapping);
        descriptor.append("[]");
    }

    /**
     * Only the outermost type goes through the import manager, which may return a simple or a
     * fully qualified name. Each nested type is added after a dot by its simple name, so
     * Map.Entry<String,Integer> becomes Map.Entry<String, Integer>.
     */
    private static void buildDeclaredJavaSignature(final StringBuilder descriptor, 
    		Type type,  final ImportManager imports, final Map<Type,Type> parameterMapping) {
        final Stack<Type> types = new Stack<>();
        do {
            types.add(type);
            type = getEnclosingClass(type);
        }
        while(type != null);

        Type t = types.pop();
        
        //Start with the binary name of the most enclosing class. type
        descriptor.append(imports.getTypeDeclaration(getBinaryName(t).replace(".", "/")));

        List<Type> arguments = getTypeArguments(t);

        if(!arguments.isEmpty()) {
            descriptor.append('<');
            for(final Type typeArg : arguments) {
            	buildJavaSignature(descriptor, typeArg, imports, parameterMapping);
                descriptor.append(", ");
            }
            // remove last comma
            descriptor.setLength(descriptor.length() - 2);
            descriptor.append('>');
        }

        //Then incrementally move through all enclosing classes and
        //their type parameters.
        while(!types.isEmpty()) {
        	// Source code names nested types with a dot whether or not the outer type is
        	// parameterized.
        	descriptor.append('.');
            t = types.pop();
            descriptor.append(getSimpleName(t));

            arguments = getTypeArguments(t);

            if(!arguments.isEmpty()) {
                descriptor.append('<');
                for(final Type typeArg : arguments) {
                	buildJavaSignature(descriptor, typeArg, imports, parameterMapping);
                    descriptor.append(", ");
                }
                // remove last comma
                descriptor.setLength(descriptor.length() - 2);
                descriptor.append('>');
            }
        }
    }
    
    /**
     * Follows the same cases as buildDescriptor but writes Java keywords and names. Wildcards
     * print as ?, ? extends X or ? super X, and type variables as their first bound.
     */
    private static void buildJavaSignature(final StringBuilder descriptor, final Type type, final ImportManager imports, 
    		final Map<Type,Type> parameterMapping) {
        if(type instanceof Class) {
            final Class<?> clazz = (Class<?>)type;
            if(clazz.isArray()) {
                buildArrayJavaSignature(descriptor, clazz.getComponentType(), imports, parameterMapping);
            } else {
                JvmTypeKind targetKind = kindMapping.get(clazz);
                if (targetKind != null) {
                    switch(targetKind) {
                        // Primitives are written as keywords and never go through the import
                        // manager.
                        case INTEGER:    descriptor.append("int"); return;
                        case BYTE:    descriptor.append("byte"); return;
                        case LONG:   descriptor.append("long"); return;
                        case DOUBLE: descriptor.append("double"); return;
                        case FLOAT:  descriptor.append("float"); return;
                        case CHARACTER:   descriptor.append("char"); return;
                        case SHORT:  descriptor.append("short"); return;
                        case BOOLEAN:   descriptor.append("boolean"); return;
                        default: break;
                    }
                }
                // boxed primitives and all other classes
                buildDeclaredJavaSignature(descriptor, clazz, imports, parameterMapping);
            }
        } else if(type instanceof ParameterizedType) {
            buildDeclaredJavaSignature(descriptor, type, imports, parameterMapping);
        } else if(type instanceof GenericArrayType) {
            final GenericArrayType array = (GenericArrayType)type;
            buildArrayJavaSignature(descriptor, array.getGenericComponentType(), imports, parameterMapping);
        } else if(type instanceof WildcardType) {
            final WildcardType wildcard = (WildcardType)type;
            Type[] bounds = wildcard.getLowerBounds();

            if(bounds.length > 0) {
            	descriptor.append("? super ");
                buildJavaSignature(descriptor, bounds[0], imports, parameterMapping);
            } else {
                bounds = wildcard.getUpperBounds();

                // Same Object test as the descriptor walk, so an unbounded wildcard prints as a
                // bare question mark.
                if(!bounds[0].equals(Object.class)) {
                	descriptor.append("? extends ");
                    buildJavaSignature(descriptor, bounds[0], imports, parameterMapping);
                } else {
                	descriptor.append('?');
                }
            }
        } else if(type instanceof TypeVariable) {
            final TypeVariable<?> tv = (TypeVariable<?>)type;
            buildJavaSignature(descriptor, tv.getBounds()[0], imports, parameterMapping);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }
    
    @Override
    public String toString() {
    	// Gives, for example, CLASS: Ljava/lang/String; or INTEGER: I.
    	return kind + ": " + descriptor;
    }
}
