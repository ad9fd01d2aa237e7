/*
 * Static helpers for a language-pack generator. They map Java type names to Class objects, using a
 * table for primitive names, and split qualified or generic names into package, simple and raw
 * parts. They also reshape identifiers into camel case or letter-and-digit form, and walk a type's
 * interfaces to collect the ancestors that a given AbstractTypeMapper can map. The only shared
 * state is the two static tables filled during class initialization.
 */
package com.priraro.langpack.common;

import com.priraro.common.PicoUtils;
import com.priraro.common.api.IterableResource;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceNodeWriteable;
import com.priraro.model.api.ResourceWriteable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;

public class LangPackUtils {

    /**
     * Maps primitive keywords to their Class objects, because Class.forName cannot load a name
     * such as "int". "void" maps to the Void wrapper class. Both isSimpleType and classForName
     * read this table.
     */
    public static Map<String, Class<?>> simpleTypeMapping = new HashMap<>();
    static {
        simpleTypeMapping.put("void", Void.class);
        simpleTypeMapping.put("byte", byte.class);
        simpleTypeMapping.put("char", char.class);
        simpleTypeMapping.put("short", short.class);
        simpleTypeMapping.put("int", int.class);
        simpleTypeMapping.put("long", long.class);
        simpleTypeMapping.put("double", double.class);
        simpleTypeMapping.put("float", float.class);
        simpleTypeMapping.put("boolean", boolean.class);
    }

    /**
     * IterableResource counts only as that exact class, so its subtypes pass only if they are also
     * Collections.
     */
    public static  boolean isCollection(Class<?> actualClass) {
        return Collection.class.isAssignableFrom(actualClass) ||
               List.class.isAssignableFrom(actualClass) ||
               Set.class.isAssignableFrom(actualClass) ||
               IterableResource.class.equals(actualClass);
    }

    /**
     * Stop set for getParentNodes: a listed type yields no ancestors, and a listed interface is
     * neither added nor walked into.
     */
    public static Set<Class<?>> KNOWN_PARENT_TYPE = new HashSet<>();

    static {
        KNOWN_PARENT_TYPE.add(ResourceNode.class);
        KNOWN_PARENT_TYPE.add(ResourceNodeWriteable.class);
        KNOWN_PARENT_TYPE.add(Resource.class);
        KNOWN_PARENT_TYPE.add(ResourceWriteable.class);
        KNOWN_PARENT_TYPE.add(Object.class);
    }

    /**
     * Returns an empty list when the name is empty or cannot be loaded, since any exception from
     * the lookup is swallowed.
     */
    public static LinkedList<Class<?>> getParentNode(String nodeClassName,
                                                     AbstractTypeMapper typeMapper) {
        LinkedList<Class<?>> result = new LinkedList<>();
        if (PicoUtils.isStringNotEmpty(nodeClassName)) {
            try {
                result = getParentNodes(ClassUtils.getClass(nodeClassName),
                                        typeMapper);
            } catch (Exception ex) {
                // skip non class type
            }
        }
        return result;
    }

    /**
     * Walks declared interfaces depth-first: each interface the mapper maps (a non-null
     * getSimpleLocalType) is added, followed at once by its own ancestors, while an unmapped
     * interface is skipped together with everything above it. Superclasses are not followed. For a
     * class implementing B, where B extends C and both map, the result is [B, C].
     */
    public static LinkedList<Class<?>> getParentNodes(Class<?> nodeClass,
                                                      AbstractTypeMapper typeMapper) {
        LinkedList<Class<?>> result = new LinkedList<>();
        if (KNOWN_PARENT_TYPE.contains(nodeClass)) {
            return result;
        }
        Class<?>[] parentIfs =  (nodeClass.getInterfaces());
        for (Class<?> oneIf : parentIfs) {
            if (!KNOWN_PARENT_TYPE.contains(oneIf)) {
                LocalTypeInfo ifTypeInfo = typeMapper.getSimpleLocalType(oneIf, false);
                if (null != ifTypeInfo) {
                    result.add(oneIf);
                    result.addAll(getParentNodes(oneIf, typeMapper));
                }
            }
        }
        return result;
    }

    /**
     * "java.util.List" gives "List". Strip generics first: "java.util.List<java.lang.String>"
     * would give "String>". A name whose only dot is at index 0 comes back unchanged.
     */
    public static String getSimpleClassName(String fullName) {
        int pos = 0;
        String result = fullName;
        if (null != fullName) {
            pos = fullName.lastIndexOf('.');
            if (pos > 0) {
                result = fullName.substring(pos + 1);
            }
        }
        return result;
    }

    /**
     * Cuts at the first '<': "java.util.Map<K,V>" gives "java.util.Map".
     */
    public static String getRawTypeName(String fullName) {
        String result = fullName;
        if (null != fullName) {
            int pos = fullName.indexOf('<');
            if (pos > 0) {
                result = fullName.substring(0, pos);
            }
        }
        return result;

    }

    /**
     * Returns everything before the last dot, so "java.util.List" gives "java.util". A null,
     * dotless or leading-dot name gives null.
     */
    public static String getPackageName(String fullName) {
        int pos = 0;
        if (null != fullName) {
            pos = fullName.lastIndexOf('.');
        }

        return pos > 0 ? fullName.substring(0, pos) : null;
    }

    public static boolean isSimpleType(String className) {
        return null != simpleTypeMapping.get(className);
    }

    /**
     * Tries the primitive table before Class.forName; an unknown name yields null rather than an
     * exception.
     */
    public static Class<?> classForName(String className) {
        if (null == className) return null;
        Class<?> result = simpleTypeMapping.get(className);
        if (null == result) {
            try {
                result = Class.forName(className);
            } catch (ClassNotFoundException e) {
            }
        }
        return result;
    }

    /**
     * Drops everything up to the first space so that Class.toString forms resolve: "class
     * java.lang.String" gives java.lang.String.
     */
    public static Class<?> type2Class(String javaTypeStr) {
        String typeName = null;
        int pos = javaTypeStr.indexOf(" ");
        if (pos > 0) {
            typeName = javaTypeStr.substring(pos + 1);
        } else {
            typeName = javaTypeStr;
        }
        return classForName(typeName);
    }

    /**
     * A Class prints as, for example, "interface java.util.List" and loses its keyword, while a
     * primitive prints with no space and goes straight to the table.
     */
    public static Class<?> type2Class(Type javaType) {
        String typeName = javaType.toString();
        int pos = typeName.indexOf(" ");
        if (pos > 0) {
            typeName = typeName.substring(pos + 1);
        }
        return classForName(typeName);
    }


    public static String toCamelName(String methodName) {
        return toCamelName(methodName, false);
    }

    /**
     * As toCamelName(methodName); with keepUnderscore, '_' is kept as a name character.
     */
    static String toCamelName(String methodName, boolean keepUnderscore) {
        StringBuilder nameBuilder = new StringBuilder();
        boolean capitalizeNextChar = false;
        boolean first = true;

        // Non-name characters are dropped and mark the next kept character for upper case, but not
        // before the first kept character. "get_user-name" gives "getUserName", or "get_userName"
        // with keepUnderscore.
        for (int i = 0; i < methodName.length(); i++) {
            char c;

            c = methodName.charAt(i);
            if (!Character.isLetterOrDigit(c) && !(keepUnderscore && c == '_')) {
                if (!first) {
                    capitalizeNextChar = true;
                }
            } else {
                nameBuilder.append(capitalizeNextChar ? Character.toUpperCase(c) : c);
                capitalizeNextChar = false;
                first = false;
            }
        }
        return nameBuilder.toString();
    }

    /**
     * The text must be non-empty, since charAt(0) throws otherwise. Only ASCII A to Z change:
     * subtracting ('A' - 'a'), which is -32, turns 'N' (78) into 'n' (110).
     */
    public static String lowerFirstCase(String text) {
        char c = text.charAt(0);
        if (c >= 'A' && c <= 'Z') {
            c = (char) (c - ('A' - 'a'));
        }
        return (c + text.substring(1));
    }

    /**
     * Adding ('A' - 'a'), which is -32, turns 'a' (97) into 'A' (65). Non-empty text is required
     * here too.
     */
    public static String upperFirstLetter(String text) {
        char c = text.charAt(0);
        if (c >= 'a' && c <= 'z') {
            c = (char) (c + ('A' - 'a'));
        }
        return (c + text.substring(1));
    }

    /**
     * Returns the input unchanged when isStringNotEmpty rejects it. Only the first character
     * changes, so "URL" gives "uRL".
     */
    public static String lowerFirstLetter(String methodName) {
        if (!PicoUtils.isStringNotEmpty(methodName)) return methodName;
        char ch = methodName.charAt(0);
        return (ch >= 'A' && ch <= 'Z')? methodName.substring(0, 1).toLowerCase() + methodName.substring(1): methodName;
    }

    /**
     * The result always ends with a separator: "com.a.b" gives "com/a/b/" where the separator is
     * '/'.
     */
    public static String getPathFromPackage(String packageName){
        return (packageName == null)?null:packageName.replace(".", File.separator)+File.separator;
    }


    /**
     * Alphabetic characters and digits are kept. A run of other characters
     * becomes one replacement: "a1-b" with '_' gives "a1_b". A null replacement drops them.
     */
    public static String filterOutNonLetterAndNumber(String text, Character replacement) {
        // The replaced flag notes that the last appended character was the replacement, so a whole
        // run collapses to one. Leading and trailing runs still add one, so "-a-" gives "_a_".
        StringBuilder result = new StringBuilder();
        boolean replaced = false;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (Character.isAlphabetic(c) || Character.isDigit(c)) {
                result.append(c);
                replaced = false;
            } else {
                // non letter
                // if replacement charater is null or have replaced already, just drop
                // else use replacement to replace
                if (null != replacement && !replaced) {
                    result.append(replacement);
                    replaced = true;
                }
            }
        }
        return result.toString();
    }
}
