/*
 * An annotation processor that records, in the shared ServicesToProcess collector, contracts,
 * @Singleton classes and @ConfiguredBy classes under each of their contracts, and runs bean code
 * generation for @Bean interfaces. Each round first adds the binary names of every type compiled
 * in that round, nested ones included, and then calls the four process methods. Only the final
 * round writes the index. Entries of an earlier index are kept only if their type isn't compiled
 * now and can still be resolved. process returns false, so the annotations stay open to other
 * processors.
 */
package com.priraro.core.apt;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

/**
 * Writes the service index (see {@link ServicesToProcess}) for the classes being compiled: every
 * {@code @Contract} type, every {@code @Singleton} class under each of its contracts (its
 * {@code @Contract} supertypes and {@code @ExternalContracts}), every {@code @ConfiguredBy} class
 * under each of its contracts. Each annotation kind has its own method.
 */
@SupportedAnnotationTypes({ ServicesAnnotationProcessor.CONTRACT, ServicesAnnotationProcessor.SINGLETON,
    ServicesAnnotationProcessor.CONFIGURED_BY, ServicesAnnotationProcessor.BEAN })
public class ServicesAnnotationProcessor extends AbstractProcessor {
  // Annotations are looked up by qualified name; one missing from the compile path simply yields
  // no annotated types.
  static final String CONTRACT = "com.priraro.inject.Contract";
  static final String SINGLETON = "javax.inject.Singleton";
  static final String CONFIGURED_BY = "com.priraro.config.api.ConfiguredBy";
  static final String BEAN = "com.priraro.model.beans.Bean";
  static final String OBJECT_FACTORY = "com.priraro.model.beans.ObjectFactory";
  static final String EXTERNAL_CONTRACTS = "com.priraro.inject.ExternalContracts";

  private ServicesToProcess services;
  /**
   * The types compiled now: their entries of an earlier index are replaced, not kept.
   */
  private final Set<String> compiledTypes = new HashSet<>();

  @Override
  public synchronized void init(ProcessingEnvironment processingEnv) {
    super.init(processingEnv);
    // A fresh collector per init, so a second compilation in the same JVM starts empty.
    services = ServicesToProcess.reset();
  }

  @Override
  public SourceVersion getSupportedSourceVersion() {
    return SourceVersion.latestSupported();
  }

  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
    addCompiledTypes(ElementFilter.typesIn(round.getRootElements()));
    processContracts(round);
    processSingletons(round);
    processConfiguredBy(round);
    processBeans(round);
    if (round.processingOver()) {
      try {
        // An old entry is dropped if its type is compiled now, since this run re-adds it when it
        // still qualifies, or if it no longer resolves. '$' becomes '.' because getTypeElement
        // takes canonical names, so "a.B$C" is looked up as "a.B.C".
        services.write(processingEnv.getFiler(), name -> !compiledTypes.contains(name)
            && null != processingEnv.getElementUtils().getTypeElement(name.replace('$', '.')));
      } catch (IOException e) {
        processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Cannot write the service index: " + e);
      }
    }
    // Returning false leaves these annotations unclaimed, so other processors still see them.
    return false;
  }

  protected void processContracts(RoundEnvironment round) {
    for (TypeElement type : typesAnnotatedWith(round, CONTRACT)) {
      services.addContract(binaryName(type));
    }
  }

  protected void processSingletons(RoundEnvironment round) {
    for (TypeElement type : typesAnnotatedWith(round, SINGLETON)) {
      // Only concrete classes are listed; interfaces and abstract classes annotated @Singleton are
      // skipped, and a class with no contracts adds nothing.
      if (type.getKind() == ElementKind.CLASS && !type.getModifiers().contains(Modifier.ABSTRACT)) {
        for (String contract : contractsOf(type)) {
          services.addTypeForContract(contract, binaryName(type));
        }
      }
    }
  }

  protected void processConfiguredBy(RoundEnvironment round) {
    for (TypeElement type : typesAnnotatedWith(round, CONFIGURED_BY)) {
      for (String contract : contractsOf(type)) {
        services.addConfiguredTypeForContract(contract, binaryName(type));
      }
    }
  }

  /**
   * Generates the classes of each {@code @Bean} interface (see {@link BeanCodeGeneration}). The
   * project's own beans, compiled together with the bean runtime, come with theirs in source form.
   */
  protected void processBeans(RoundEnvironment round) {
    // The compiled set already holds every root type of this and earlier rounds, so the check
    // holds for all later rounds once the ObjectFactory type has been seen.
    if (compiledTypes.contains(OBJECT_FACTORY)) {
      return;
    }
    for (TypeElement type : typesAnnotatedWith(round, BEAN)) {
      BeanCodeGeneration.generate(processingEnv, type);
    }
  }

  // Recurses into member types so that nested classes, under their '$' binary names, count as
  // compiled too.
  private void addCompiledTypes(Iterable<TypeElement> types) {
    for (TypeElement type : types) {
      compiledTypes.add(binaryName(type));
      addCompiledTypes(ElementFilter.typesIn(type.getEnclosedElements()));
    }
  }

  protected Set<TypeElement> typesAnnotatedWith(RoundEnvironment round, String annotation) {
    TypeElement anno = processingEnv.getElementUtils().getTypeElement(annotation);
    // An annotation type that doesn't resolve gives an empty set instead of a null to iterate.
    return null == anno ? new HashSet<TypeElement>() : ElementFilter.typesIn(round.getElementsAnnotatedWith(anno));
  }

  /**
   * @return the {@code @Contract} types among the type's supertypes (transitive), and its
   * {@code @ExternalContracts} values.
   */
  protected Set<String> contractsOf(TypeElement type) {
    Set<String> result = new HashSet<>();
    addContracts(type.asType(), result);
    AnnotationMirror ec = mirrorOf(type, EXTERNAL_CONTRACTS);
    if (null != ec) {
      for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> e : ec.getElementValues().entrySet()) {
        // Each member value of @ExternalContracts is read as a list of class values, and each
        // class is added by its binary name.
        for (Object v : (List<?>) e.getValue().getValue()) {
          result.add(binaryName((TypeElement) ((DeclaredType) ((AnnotationValue) v).getValue()).asElement()));
        }
      }
    }
    return result;
  }

  private void addContracts(TypeMirror type, Set<String> result) {
    // Walks the whole supertype graph, so a contract found at any depth counts, even through
    // supertypes that aren't contracts themselves; the set absorbs types reached along several
    // paths.
    for (TypeMirror superType : processingEnv.getTypeUtils().directSupertypes(type)) {
      if (superType instanceof DeclaredType) {
        TypeElement e = (TypeElement) ((DeclaredType) superType).asElement();
        if (null != mirrorOf(e, CONTRACT)) {
          result.add(binaryName(e));
        }
        addContracts(superType, result);
      }
    }
  }

  // Compares by qualified name, so the annotation class needn't be loadable; it looks only at
  // annotations present on the element itself and returns the first match.
  protected static AnnotationMirror mirrorOf(Element e, String annotation) {
    for (AnnotationMirror m : e.getAnnotationMirrors()) {
      if (((TypeElement) m.getAnnotationType().asElement()).getQualifiedName().contentEquals(annotation)) {
        return m;
      }
    }
    return null;
  }

  // Dotted binary name, with '$' before nested type names, as listed in the index.
  protected String binaryName(TypeElement type) {
    return processingEnv.getElementUtils().getBinaryName(type).toString();
  }
}
