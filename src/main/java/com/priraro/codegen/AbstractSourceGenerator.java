package com.priraro.codegen;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base class for generators that produce Java source code instead of class files.
 *
 * The generated source is collected in an internal buffer. Once the class declaration is closed, the file comment,
 * the package declaration and the collected imports are inserted at the start of the buffer.
 *
 * Imports are managed by simple class name: the first class seen for a given simple name gets imported, any other
 * class with the same simple name is written fully qualified.
 */
public abstract class AbstractSourceGenerator extends AbstractClassGenerator implements ImportManager {

	/**
	 * The "source code builder". This buffer will hold the code generated for a given source file as it is built.
	 */
	private final StringBuilder cw = new StringBuilder();
	/**
	 * Pointer to our import mapping. It holds the simple class name to fully qualified name mapping, for example:
	 * <pre>
	 *     StringBuffer -> java.lang.StringBuffer
	 * </pre>
	 */
	private final Map<String, String> imports = new HashMap<String, String>();

	/**
	 * Passes the log handler on to the parent generator.
	 *
	 * @param log the log handler to use
	 */
	protected AbstractSourceGenerator(LogHandler log) {
		// The log handler is kept by the parent generator.
		super(log);
	}

	/**
	 * {@inheritDoc}
	 *
	 * Always returns <code>true</code>.
	 */
	@Override
	public boolean isSourceGenerator() {
		return true;
	}

	// Help methods used by the generators to create line breaks
	/**
	* Adds a line break to the buffer.
	*
	* @param builder The buffer to modify.
	*/
    protected static void appendLine(StringBuilder builder) {
		builder.append(System.lineSeparator());
	}

	/**
	 * Adds content followed by a line break to the buffer.
	 *
	 * @param builder
	 * 		The buffer to modify.
	 * @param content
	 * 		The content to add.
	 */
    protected static void appendLine(StringBuilder builder, String content) {
		builder.append(content);
		builder.append(System.lineSeparator());
	}

    /**
     * Called by the extending classes and should generate the package Java language declaration.
     *
     * @param cw the Java destination buffer to write the code to
     */
    protected abstract void declarePackage(StringBuilder cw);

	/**
	 * Generates the standard Magnet Java comment header.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void declareFileComment(StringBuilder cw) {
		appendLine(cw, "/**");
		appendLine(cw, "* Magnet Generated Source File.");
		appendLine(cw, "*/");
	}

    /**
     * Generates the class declaration. At the very least this method should render the
     * declaration such as the following:
     *
     * <pre>
     * <code>
     *     public final class YourClass extends SomeOtherClass
     * </code>
     * </pre>
     *
     * @param cw the Java destination buffer to write the code to
     */
    protected abstract void beginClassDeclaration(StringBuilder cw);

	/**
	 * Generates the inner/nested classes. If no inner classes are ever needed, this method does not have to be
	 * overridden.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void declareNestedTypes(StringBuilder cw) {
	}

	/**
	 * Records the declarations of the class fields.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void declareFields(StringBuilder cw) {
	}

	/**
	 * Declares the class constructors.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void defineConstructors(StringBuilder cw) {
	}

	/**
	 * Declares the class default constructor. This is a <code>public</code> constructor
	 * without any arguments, typically invoking super();
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void defineConstructor_default(StringBuilder cw) {
		// These defaults throw, so a subclass that calls any of these hooks while rendering must
		// override that hook. Hooks that are never called may keep the default.
		throw new UnsupportedOperationException("\"defineConstructor_default\" is considered abstract and needs to be overriden");
	}

	/**
	 * Declares the class "static" initializer, typically initializing all the static fields.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void defineConstructor_static(StringBuilder cw) {
		throw new UnsupportedOperationException("\"defineConstructor_static\" is considered abstract and needs to be overriden");
	}

	/**
	 * Generates the methods implemented or overridden by the class.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void defineMethods(StringBuilder cw) {
	}

	/**
	 * Generates a readObject() method.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void defineMethod_readObject(StringBuilder cw) {
		throw new UnsupportedOperationException("\"defineMethod_readObject\" is considered abstract and needs to be overriden");
	}

	/**
	 * Generates a readObjectNoData() method.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void defineMethod_readObjectNoData(StringBuilder cw) {
		throw new UnsupportedOperationException("\"defineMethod_readObjectNoData\" is considered abstract and needs to be overriden");
	}

	/**
	 * Generates a writeObject() method.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void defineMethod_writeObject(StringBuilder cw) {
		throw new UnsupportedOperationException("\"defineMethod_writeObject\" is considered abstract and needs to be overriden");
	}

	/**
	 * Generates an overridden equals() method.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void defineMethod_equals(StringBuilder cw) {
		throw new UnsupportedOperationException("\"defineMethod_equals\" is considered abstract and needs to be overriden");
	}

	/**
	 * Generates an overridden hashCode() method.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void defineMethod_hashCode(StringBuilder cw) {
		throw new UnsupportedOperationException("\"defineMethod_hashCode\" is considered abstract and needs to be overriden");
	}

	/**
	 * Generates an overridden toString() method.
	 *
	 * @param cw the Java destination buffer to write the code to
	 */
    protected void defineMethod_toString(StringBuilder cw) {
		throw new UnsupportedOperationException("\"defineMethod_toString\" is considered abstract and needs to be overriden");
	}

	/**
	 * Inherited from {@link AbstractClassGenerator} and simply invokes the protected {@link #declareNestedTypes(StringBuilder)}
	 * method
	 */
	@Override
	protected final void declareNestedTypes() {
		declareNestedTypes(cw);
	}

	/**
	 * Inherited from {@link AbstractClassGenerator} and simply invokes the protected {@link #declareFields(StringBuilder)} method
	 */
	@Override
	protected final void declareFields() {
		declareFields(cw);
	}

	/**
	 * Inherited from {@link AbstractClassGenerator} and simply invokes the protected {@link #defineConstructors(StringBuilder)}
	 * method
	 */
	@Override
	protected final void defineConstructors() {
		defineConstructors(cw);
	}

	/**
	 * Inherited from {@link AbstractClassGenerator} and simply invokes the protected {@link #defineMethods(StringBuilder)} method
	 */
	@Override
	protected final void defineMethods() {
		defineMethods(cw);
	}

	/**
	 * Inherited from {@link AbstractClassGenerator} and simply invokes the protected {@link #beginClassDeclaration(StringBuilder)}
	 * method
	 */
	@Override
	protected final void beginClassDeclaration() {
		// All the hooks write into the same buffer, so the parent must call them in source order:
		// class declaration, then nested types, fields, constructors and methods, then the closing
		// brace.
		beginClassDeclaration(cw);
	}

	/**
	 * Inherited from {@link AbstractClassGenerator}. Adds the closing <code>}</code> at the end of the Java source code,
	 * then inserts the file comment, the package declaration and the imports in front of it.
	 */
	@Override
    protected final void endClassDeclaration() {
		// close the curly brackets
		appendLine(cw, "}");

		// write everything to the header and then the cw
		StringBuilder header = new StringBuilder();

		// add the comment
		declareFileComment(header);

		// add the package declaration
		declarePackage(header);

		// sort the imports
		List<String> importList = new ArrayList<String>(imports.values());
		// Sorting gives a fixed import order, since the map's iteration order is undefined.
		Collections.sort(importList);
		for(String line : importList) {
			// This skips only classes directly in java.lang. For "java.lang.reflect.Method"
			// another dot follows the prefix, so it is still imported. A skipped java.lang class
			// still holds its simple name in the map, so another class with that name is written
			// fully qualified.
			if(line.startsWith("java.lang.") && line.indexOf('.', "java.lang.".length()) == -1) { //no need to import java.lang
				continue;
			}
			header.append("import ");
			header.append(line);
			header.append(";");
			header.append(System.lineSeparator());
		}
		// The blank line depends on the collected list, not on what was written, so it also
		// appears when every entry was a skipped java.lang class.
		if(!importList.isEmpty()) {
			appendLine(header);
		}

		// The header is built last and inserted at the front because imports are only known after
		// the body has been rendered through getTypeDeclaration. A second call would add another
		// brace and another header, so this runs once per buffer.
		cw.insert(0, header);
	}

	/**
	 * Writes the full contents of the internal source buffer to the specified output stream. It does not close the stream.
	 *
	 * <strong>Caller Note:</strong>
	 * 			The method will not validate the code being written.
	 *
	 * @param os
	 * 			The destination stream to send the data to
	 * @throws IOException
	 * 			If an I/O error occurs
	 */
	@Override
	public void saveGeneratedClass(OutputStream os) throws IOException {
		// Nothing in this class clears the buffer, so one generator instance holds the source of a
		// single file.
		os.write(cw.toString().getBytes());
	}

    // ----------------------
    // This is the class type helper method. This code is used both to find a return type, fields and
    // formal parameter types.

    /**
     * Figures out the Java source representation of the type, registering the needed imports.
     *
     * @param type
     * 			The type to evaluate
     * @return the correct java signature for this type
     */
    protected String getJavaSignature(JvmType type) {
		return type.buildCodeSignature(this);
    }

    /**
     * Works exactly as {@link #getJavaSignature(JvmType)} except for "primitives". Any primitive type uses its boxed
     * equivalent
     *
     * @see #getJavaSignature(JvmType)
     * @param type
     * 			The type to evaluate
     * @return the boxed java signature
     */
    protected String getBoxedJavaSignature(JvmType type) {
        // Only primitive kinds are boxed. Boxed kinds, arrays and classes fall through unchanged,
        // so an int array stays "int[]".
        switch(type.getKind()) {
            case INTEGER:
                return getTypeDeclaration(Integer.class);
            case BYTE:
                return getTypeDeclaration(Byte.class);
            case LONG:
                return getTypeDeclaration(Long.class);
            case DOUBLE:
                return getTypeDeclaration(Double.class);
            case FLOAT:
                return getTypeDeclaration(Float.class);
            case CHARACTER:
                return getTypeDeclaration(Character.class);
            case SHORT:
                return getTypeDeclaration(Short.class);
            case BOOLEAN:
                return getTypeDeclaration(Boolean.class);
            default:
                 return getJavaSignature(type);
        }
    }

    /**
     * Converts an existing class name a usable java name.
     *
     * @param cls
     * 			 The class to describe.
     * @return the java type name, either the simple name or the fully qualified name such as <code>java.lang.Object</code>
     */
    @Override
    public String getTypeDeclaration(Class<?> cls) {
        // The dotted binary name is turned into the slash form the string overload expects, e.g.
        // "java.util.Map$Entry" becomes "java/util/Map$Entry".
        return getTypeDeclaration(cls.getName().replace(".", "/"));
    }

    /**
     * Converts the Java class name into a Java representation
     *
     * @param name
     *          the name of the class, such as <code>java/lang/Object</code>
     * @return the java type name, either the simple name or the fully qualified name such as <code>java.lang.Object</code>
     */
    @Override
    public String getTypeDeclaration(final String name) {
        // The "$" replacement runs before the slash search. For example, "java/util/Map$Entry"
        // becomes "java/util/Map.Entry", then "java.util.Map.Entry", and is imported under the
        // simple name "Entry".
        String n = name.replace("$", "."); //nested classes are referenced with a dot in source code

        int i = n.lastIndexOf("/");

        // A name without a slash, such as one in the default package, is returned as given and
        // nothing is registered.
        if(i == -1) { //no need to import since this is in the default package
            return n;
        }
        n = n.replace("/", ".");
        return getTypeDeclaration(n, n.substring(0, i));
    }

    // creates a new import, if needed
    private String getTypeDeclaration(String name, String pkg) {
		// the simple name is the last item after the dot
        String clsName =  name.substring(name.lastIndexOf('.') + 1);

        // the class already imported under this simple name, if any
        String ns = imports.get(clsName);

        // The first class seen claims its simple name. Example: java.util.List followed by
        // java.awt.List yields "List" and then "java.awt.List". Asking again for java.util.List
        // still yields "List".
        if(ns == null) {
            // if we never saw the class before, import this
            imports.put(clsName, name);
            return clsName;
        } else if(!name.equals(ns)) {
            // the simple name is taken by another class, use a fully qualified version
            return name;
        }

        // imported, and a match, so the short name can be used
        return clsName;
	}

}
