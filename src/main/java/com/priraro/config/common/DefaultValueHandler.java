package com.priraro.config.common;

import com.priraro.common.api.Reference;
import com.priraro.converters.api.StringConverter;
import com.priraro.converters.api.StringConverterManager;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.inject.DefaultValue;
import com.priraro.sysprop.SysProp;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;

/**
 * <p/>
 * Static utility that provides support for {@link DefaultValue} to do its thing.
 *
 */
public class DefaultValueHandler {
    /**
     * Useless constructor that only exists to kill the public constructor.
     */
    private DefaultValueHandler() {
    }

    /**
     * Given an annotation, annotated element or a class, obtain the {@link DefaultValue} and
     * return the resulting default value (taking into account namespace specific system properties
     * if present and enabled)).
     */
    public static String defaultValueOf(Object o, String namespace) {
        // The object must not be null, because its class is read before any other check. An
        // Annotation[] is searched through ProviderHelper. Anything else is read as an annotated
        // element.
        String val = null;
        // The classes are compared exactly, so only an array whose runtime type is Annotation[]
        // takes this branch.
        if (Annotation[].class == o.getClass()) {
            DefaultValue anno = ProviderHelper.getInstance().getAnnotation(DefaultValue.class,
                    (Annotation[]) o);
            if (null != anno) {
                val = DefaultValueHandler
                        .defaultValueOf(anno.value(), anno.systemProperty(), anno.valueIsLiteral(),
                                anno.allowEmptyString(), namespace);
            }
        } else {
            AnnotatedElement type;
            if (o instanceof AnnotatedElement) {
                type = (AnnotatedElement) o;
            } else {
                // A plain object is looked up by its runtime class, so a @DefaultValue on the
                // class applies to every instance.
                type = o.getClass();
            }
            if (type instanceof AnnotatedElement) {
                DefaultValue anno = ((AnnotatedElement) type).getAnnotation(DefaultValue.class);
                if (null != anno) {
                    val = DefaultValueHandler
                            .defaultValueOf(anno.value(), anno.systemProperty(),
                                    anno.valueIsLiteral(),
                                    anno.allowEmptyString(), namespace);
                }
            }
        }
        return val;
    }

    /**
     * Uses the same lookup as defaultValueOf, but passes null for the value element, so the
     * annotation's own value is never used.
     */
    public static String systemPropertyValueOf(Object o, String namespace) {
        String val = null;
        if (Annotation[].class == o.getClass()) {
            DefaultValue anno = ProviderHelper.getInstance().getAnnotation(DefaultValue.class,
                    (Annotation[]) o);
            if (null != anno) {
                val = DefaultValueHandler
                        .defaultValueOf(null, anno.systemProperty(), anno.valueIsLiteral(),
                                anno.allowEmptyString(), namespace);
            }
        } else {
            AnnotatedElement type;
            if (o instanceof AnnotatedElement) {
                type = (AnnotatedElement) o;
            } else {
                type = o.getClass();
            }
            if (type instanceof AnnotatedElement) {
                DefaultValue anno = ((AnnotatedElement) type).getAnnotation(DefaultValue.class);
                if (null != anno) {
                    val = DefaultValueHandler
                            .defaultValueOf(null, anno.systemProperty(), anno.valueIsLiteral(),
                                    anno.allowEmptyString(), namespace);
                }
            }
        }
        return val;
    }

    /**
     * Internal routine that handles precedence rules for default value.
     *
     * 1. If system property is present and not null, looks for namespace specific entry first. If it is not there, it looks for
     * the non namespace specific default (where namespace is specified)
     * 2. If system property did not apply, look at the value property.
     * 3. If value in/by itself does not apply, we check the allowEmptyString property. If set return the value, otherwise
     * return null.
     *
     * @param value The value element of {@link DefaultValue}
     * @param sysProp The sysProp element of {@link DefaultValue}
     * @param isLiteral True if the value is literal. False if it needs to be filtered through to perform system property
     * and environment replacements.
     * @param allowEmpty Whether to allow empty string as a value if nothing is available.
     * @param namespace The namespace to use as the base
     */
    static String defaultValueOf(final String value, final String sysProp,
            boolean isLiteral, boolean allowEmpty, final String namespace) {
        // A null or empty sysProp turns off the override, and only value and allowEmpty decide.
        if (null != sysProp && !sysProp.isEmpty()) {

            // System property says we can override the value. So we use it if available first. We always
            // favor a namespace specific system property if we can (ie, one where the namespace is appended
            // to the sysprop, unless one isn't specified).
            if (null != namespace) {
                // For example, sysProp "app.port" with namespace "dev" first tries "app.port.dev"
                // and then falls back to "app.port".
                String preferredSysProp = sysProp + '.' + namespace;
                String sysValue = SysProp.get(preferredSysProp, null);
                if (null != sysValue) {
                    return isLiteral ? sysValue :
                            ProviderHelper.getInstance().performSysEnvPropReplacements(sysValue);
                }
            }
            // No namespace or namespace specific property wasn't found; so look for the non
            // namespace qualifyed property.
            String sysValue = SysProp.get(sysProp, null);
            // Any non-null property value wins over the annotation value, even an empty one, and
            // allowEmpty is not consulted.
            if (null != sysValue) {
                return isLiteral ? sysValue :
                        ProviderHelper.getInstance().performSysEnvPropReplacements(sysValue);
            }
        }
        // Try the explicit default value
        if (!"".equals(value)) {
            // A null value also passes this check, so null reaches this return.
            return isLiteral ? value :
                    ProviderHelper.getInstance().performSysEnvPropReplacements(value);
        }
        // At thist point, we have a "" value, to which we apply the
        // allowEmpty flag.
        if (allowEmpty) {
            // Here value is "", so the empty string is returned only when allowEmpty is set.
            return value;
        } else {
            return null;
        }
    }

    /**
     * The resolved default is always a String or null. A converter turns it into retType, for
     * example "8080" into an Integer for retType Integer.
     */
    @SuppressWarnings("unchecked")
    public static <T> T defaultValueOf(Class<T> retType,
            Reference<StringConverterManager> scmRef, Object o,
            String namespace) {
        Object val = defaultValueOf(o, namespace);
        // A String is returned unchanged when retType accepts it, such as Object or CharSequence.
        if ((null != val) && !retType.isAssignableFrom(val.getClass())) {
            // The returned string type is not assignable to the requested return type. Lets see if a
            // string converter is available...
            if ((String.class == retType) || (String.class == val.getClass())) {
                // We definitely have at least one string type.
                // Let's see if we can convert this...
                StringConverter sc = (null != scmRef && null != scmRef.get()) ?
                        scmRef.get().getStringConverter(retType) : null;
                // A missing manager or converter is logged and gives null rather than an
                // exception.
                if (null == sc) {
                    PlatformLogMessages.get(LogMessages.class).noConvertersFor(retType);
                    val = null;
                } else {
                    if (String.class == retType) {
                        val = sc.toString(val);
                    } else {
                        val = sc.valueOf(val.toString());
                    }
                }
            }
        }
        // This cast is unchecked, so a mismatch surfaces as a ClassCastException at the caller.
        return (T) val;
    }

}
