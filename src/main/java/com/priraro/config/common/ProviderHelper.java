package com.priraro.config.common;

import com.priraro.common.api.Description;
import com.priraro.common.api.SupportedTargets;
import com.priraro.config.api.ConfiguredBy;
import com.priraro.inject.NamedAlias;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Named;

/**
 * Reads the provider annotations: names ({@link Named}, {@link NamedAlias}), {@link SupportedTargets},
 * {@link Description} and default values.
 */
public class ProviderHelper {
  private static final ProviderHelper INSTANCE = new ProviderHelper();
  private static final Pattern SYS_ENV_PROP = Pattern.compile("\\$\\{([^}]+)\\}");

  public static ProviderHelper getInstance() {
    return INSTANCE;
  }

  /**
   * @return the class itself when given a class, else the class of the object.
   */
  private static Class<?> classOf(Object o) {
    return o instanceof Class ? (Class<?>) o : o.getClass();
  }

  /**
   * @return the {@link Named} value of the type, else its simple name (null for null).
   */
  public String nameOf(Class<?> type) {
    if (null == type) {
      return null;
    }
    Named named = type.getAnnotation(Named.class);
    return null != named && !named.value().isEmpty() ? named.value() : type.getSimpleName();
  }

  /**
   * @return the {@link Named} value of the object's class, else its first non-empty alias, else (for a
   *         configured service) the name of its config bean, else null.
   */
  public String bestNameOf(Object o) {
    Class<?> type = classOf(o);
    ConfiguredBy configuredBy = type.getAnnotation(ConfiguredBy.class);
    Named named = type.getAnnotation(Named.class);
    if (null != named && !named.value().isEmpty()) {
      return named.value();
    }
    for (String alias : aliasNamesOf(type)) {
      if (!alias.isEmpty()) {
        return alias;
      }
    }
    return null == configuredBy ? null : nameOf(configuredBy.value());
  }

  /**
   * @return the {@link NamedAlias} values of the object's class in their order, or an empty list.
   */
  public List<String> aliasNamesOf(Object o) {
    NamedAlias alias = classOf(o).getAnnotation(NamedAlias.class);
    return null == alias ? Collections.<String>emptyList() : Arrays.asList(alias.value());
  }

  /**
   * @param o an {@code Annotation[]}, a class or a service object.
   * @return the {@link SupportedTargets} values; empty (never null) when there are none.
   */
  public Set<Class<?>> supportedTargetsOf(Object o) {
    SupportedTargets st = o instanceof Annotation[] ? getAnnotation(SupportedTargets.class, (Annotation[]) o)
        : classOf(o).getAnnotation(SupportedTargets.class);
    return null == st ? new LinkedHashSet<Class<?>>() : new LinkedHashSet<Class<?>>(Arrays.asList(st.value()));
  }

  public <A extends Annotation> A getAnnotation(Class<A> type, Annotation[] annos) {
    if (null != annos) {
      for (Annotation anno : annos) {
        if (type.isInstance(anno)) {
          return type.cast(anno);
        }
      }
    }
    return null;
  }

  public Set<Annotation> getAnnotations(Method m) {
    return new LinkedHashSet<>(Arrays.asList(m.getAnnotations()));
  }

  public <A extends Annotation> A getMethodAnnotation(Class<A> type, Method m) {
    return m.getAnnotation(type);
  }

  public <A extends Annotation> A getClassAnnotation(Class<A> type, Class<?> c) {
    return c.getAnnotation(type);
  }

  public Annotation[][] getParameterAnnotations(Method m) {
    return m.getParameterAnnotations();
  }

  /**
   * @param o an {@code Annotation[]} or an annotated element (class, method).
   * @return the {@link Description} value, or null.
   */
  public String descriptionOf(Object o) {
    Description d = o instanceof Annotation[] ? getAnnotation(Description.class, (Annotation[]) o)
        : o instanceof AnnotatedElement ? ((AnnotatedElement) o).getAnnotation(Description.class) : null;
    return null == d ? null : d.value();
  }

  /**
   * @return the {@link com.priraro.inject.DefaultValue} of the annotations or element, or null when
   * there is none.
   */
  public String defaultValueOf(Object o, String namespace) {
    return DefaultValueHandler.defaultValueOf(o, namespace);
  }

  /**
   * Replaces every {@code ${name}} by the system property, else the environment variable of that
   * name; an unknown name is left as it is.
   */
  public String performSysEnvPropReplacements(String value) {
    if (null == value) {
      return null;
    }
    Matcher m = SYS_ENV_PROP.matcher(value);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String v = System.getProperty(m.group(1), System.getenv(m.group(1)));
      m.appendReplacement(sb, Matcher.quoteReplacement(null == v ? m.group() : v));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
