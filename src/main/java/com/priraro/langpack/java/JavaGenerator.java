/*
 * Turns resource and controller schemas into Java source files by filling FreeMarker templates
 * with data maps. generateEntity builds one map per bean and writes it under the resource output
 * path. generateController builds one map, writes the interface, then reuses that map for the
 * implementation after replacing its package name. Package names come from the options first, then
 * from the schema's class name, then from a fixed default. getPath creates the target directories
 * before each write, and the type mapper and validator are set through injected setters.
 */
package com.priraro.langpack.java;

import com.priraro.common.PicoUtils;
import com.priraro.inject.NamedAlias;
import com.priraro.langpack.common.AbstractLangPackGenerator;
import com.priraro.langpack.common.GeneratorOptions;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LocalTypeInfo;
import com.priraro.langpack.common.bean.ResourceNodeInfo;
import com.priraro.langpack.common.controller.ControllerClientSchema;
import com.priraro.model.api.ResourceSchemaProvider;

import freemarker.template.SimpleSequence;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The Java API generator:
 *  1. Generate resource model Beans
 *  2. Generate controller interfaces
 *  3. Generate controller implementations
 */
@Singleton
@NamedAlias("java")
public class JavaGenerator extends AbstractLangPackGenerator {

  /**
   * This is appended to the template base names below to form the template file names.
   */
  public static final String JAVA_TEMPLATE_EXT = ".java.ftl";
  private static final String BEAN_ENTITY_FTL = "BeanEntity";
  private static final String CONTROLLER_IFACE_FTL = "ControllerIface";
  private static final String CONTROLLER_IMPL_FTL = "ControllerImpl";

  public JavaGenerator(File templateDir, File outputDir) {
    super(templateDir, outputDir);
  }

  public JavaGenerator(Class<?> clz, File outputDir) {
    super(clz, outputDir);
  }

  public JavaGenerator(File outputDir) {
    super(JavaGenerator.class, outputDir);
  }

  public JavaGenerator() {
    super(JavaGenerator.class, null);
  }

  @Inject
  public void setLangValidator(JavaLangValidator langValidator) {
    this.langValidator = langValidator;
  }

  @Inject
  public void setTypeMapper(JavaTypeMapper typeMapper) {
    this.typeMapper = typeMapper;
  }

  @Override
  protected void generateEntity(ResourceSchemaProvider schema) {
    // The node info is looked up by the schema's attribute type. It provides the class name, the
    // parents, the imports and the fields used below.
    ResourceNodeInfo resourceNodeInfo = nodeManager.getNodeInfo(schema.getAttributeSchema().getType());
    GeneratorOptions options = getOptions();
    String className = resourceNodeInfo.getEntityClassName();
    // A resource package option overrides the package of the node's fully qualified class name.
    // The fixed bean package is used when neither exists.
    String packageName = getPackageName(resourceNodeInfo.getFqClassName(), options.getResourcePackageName(),
        "com.priraro.model.beans");
    // Without an entity class name, the entity type is used as the class name. Otherwise the name
    // goes through getSimpleClassName. The result also names the .java file.
    if( null == className ) {
      className = resourceNodeInfo.getEntityType();
      assert null != className;
    } else {
      className = LangPackUtils.getSimpleClassName(className);
    }
    LinkedList<LocalTypeInfo> parentNodes = resourceNodeInfo.getParentBeansInfo();
    //Skip "Object"
    Iterator<LocalTypeInfo> it = parentNodes.iterator();
    // Removing through the iterator rather than the list avoids a ConcurrentModificationException
    // during the loop.
    while(it.hasNext()){
      if(it.next().getName().equals("Object"))
        it.remove();
    }
    Map<String, Object> data = new HashMap<String, Object>();
    data.put("packageName", packageName);
    data.put("className", className);
    data.put("entityName", resourceNodeInfo.getEntityType());
    data.put("parentNodes", parentNodes);
    data.put("entityDesc", resourceNodeInfo.getDescription());
    // Imports are filtered against the package being written, so the template gets no java.lang or
    // same-package imports.
    data.put("imports", getJavaEntityImports(resourceNodeInfo.getImports(), packageName));
    data.put("fields", resourceNodeInfo.getFields());
    //Save the file
    generateOneFile(new File(getPath(options.getResourceOutputPath(), packageName), className + ".java"),
        getTemplate(BEAN_ENTITY_FTL, JAVA_TEMPLATE_EXT),
        data,
        getLang() + " Bean " + className);
  }

  @Override
  protected void generateController(ControllerClientSchema schema) {
    GeneratorOptions options = getOptions();
    String className = schema.getInterfaceClassFQName();
    //Ignore package name in Java
    className = LangPackUtils.getSimpleClassName(className);
    // The schema's methods are wrapped as a FreeMarker sequence for the templates.
    SimpleSequence methods = new SimpleSequence(schema.getMethods());
    // The wildcard import below is added to this set directly.
    Set<String> imports = schema.getImports();
    //If no bean is imported yet, import the resource package
    if( !isImportIncludBean(imports)) {
      // A null class name means only the option or the default can supply this package.
      String resourcePackageName = getPackageName(null, options.getResourcePackageName(),
          "com.priraro.model.beans");
      //Make sure resource package is not null and have generated beans
      if( null != resourcePackageName && nodeManager.getAllNodes().size() > 0){
        File packageDir = new File ( options.getResourceOutputPath(),
            LangPackUtils.getPathFromPackage(resourcePackageName));
        // The wildcard import is added only when the bean package directory exists on disk. It
        // therefore depends on entities having been generated earlier in the run.
        if(packageDir.exists())
          imports.add(resourcePackageName + ".*"); //TODO: ideally should find out the exact ones
      }
    }
    // One map serves both templates. Any key set for the interface is still present when the
    // implementation is written.
    Map<String, Object> data = new HashMap<String, Object>();
    data.put("className", className);
    data.put("imports", imports);
    data.put("methods", methods);
    // This is computed even when interfaces are not wanted, because the implementation's
    // baseClassName is built from it.
    String ifPackageName = getPackageName(schema.getInterfaceClassFQName(),
        options.getControllerIfacesPackageName(),
        "com.priraro.controller.api");
    if (getOptions().isControllerIfacesWanted()) {
      data.put("packageName", ifPackageName);
      //Save the file
      generateOneFile(new File(getPath(options.getControllerIfacesOutputPath(), ifPackageName), className + ".java"),
          getTemplate(CONTROLLER_IFACE_FTL, JAVA_TEMPLATE_EXT),
          data,
          getLang() + " Controller Iface " + className);
    }
    if (getOptions().isControllerImplsWanted()) {
      String implPackageName = getPackageName(schema.getInterfaceClassFQName(),
          options.getControllerImplsPackageName(),
          "com.priraro.controller.impl");
      // This overwrites the interface package in the shared map, so it must come after the
      // interface file has been written.
      data.put("packageName", implPackageName);
      data.put("baseClassName", combine(ifPackageName, className));
      // Example: with implementations wanted and stub implementations also wanted, this is false.
      data.put("isRestfulImplWanted", isRestfulImpl(schema,options));
      //Save the file
      generateOneFile(new File(getPath(options.getControllerImplsOutputPath(), implPackageName), className + "Impl.java"),
          getTemplate(CONTROLLER_IMPL_FTL, JAVA_TEMPLATE_EXT),
          data,
          getLang() + " Controller Impl " + className);
    }
  }

  /**
   * The result depends only on the two option flags. It is true just when implementations are
   * wanted and stub implementations are not.
   */
  private boolean isRestfulImpl(ControllerClientSchema schema, GeneratorOptions options){
    //TODO: use better logic by analyzing input schema
    return options.isControllerImplsWanted() && !options.isControllerStubImplsWanted();  //If both restful and stub are wanted, generate stub only
  }

  /**
   * Examples: (null or "", "Foo") gives "Foo", and ("a.b", "Foo") gives "a.b.Foo".
   */
  private String combine(String packageName, String className) {
    if (null == packageName || packageName.isEmpty()) {
      return className;
    } else {
      return packageName + "." + className;
    }
  }

  @Override
  protected String getLang() {
    return "Java";
  }

  /**
   * A null package leaves the base directory unchanged. Missing directories are created so that
   * the following file write has a parent folder.
   */
  protected File getPath(File baseDir, String packageName) {
    File dir = baseDir;
    if( null != packageName ) {
      dir = new File(dir, LangPackUtils.getPathFromPackage(packageName));
    }

    if(!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * For example, with packageName "x.a.beans", both "java.lang.Long" and "x.a.beans.Foo" are
   * removed, because "x.a.beans.Foo" is in the package "x.a.beans".
   */
  protected Set<String> getJavaEntityImports(Set<String> imports, String packageName) {
    // Entries are collected first and removed after the loop, so the set is not changed while it
    // is being iterated. The caller's set is modified in place and returned.
    Set<String> toRemove = new HashSet<String>();
    for(String imp : imports ) {
      //Java class needs to remove java.lang.*
      if(imp.startsWith("java.lang")) {
        toRemove.add(imp);
        continue;
      }
      //Do not import package being generated
      String importPackageName = LangPackUtils.getPackageName(imp);
      // packageName must not be null here. generateEntity passes a value that falls back to a
      // fixed default.
      if(packageName.equals(importPackageName)) {
        toRemove.add(imp);
      }
    }
    for(String imp : toRemove) {
      imports.remove(imp);
    }
    return imports;
  }

  /**
   * Example: option "x.y" returns "x.y". With no option, class "a.b.Foo" gives its package. With
   * neither, defaultValue is returned.
   */
  protected String getPackageName(String className, String fromOption, String defaultValue) {
    if( PicoUtils.isStringNotEmpty(fromOption)) {
      return fromOption;
    }
    String fromClass = LangPackUtils.getPackageName(className);
    if(PicoUtils.isStringNotEmpty(fromClass)) {
      return fromClass;
    }
    return defaultValue;
  }

  protected boolean isImportIncludBean(Set<String> imports) {
    for(String i : imports ) {
      // The first import outside java. and javax. counts as a bean. An empty set gives false.
      if( !i.startsWith("java.") && !i.startsWith("javax.") ) {
        return true;
      }
    }
    return false;
  }
}
