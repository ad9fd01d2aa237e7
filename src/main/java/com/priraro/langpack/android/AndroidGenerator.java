/*
 * Turns resource and controller schemas into Android Java sources and an XML type-mapping file by
 * filling FreeMarker templates through the inherited generateOneFile, which takes an output file,
 * a template name, a data map of template variables and a label. Each generate method builds that
 * map, resolves a package with getPackageName and a directory with getPath, which creates missing
 * directories, then writes the file. Controller generation writes an interface, a factory and
 * optionally a test stub from one shared, mutable data map. Enums recorded by the injected type
 * mapper while mapping attributes are written later by generateCommonTypes.
 */
package com.priraro.langpack.android;

import com.priraro.common.PicoUtils;
import com.priraro.inject.NamedAlias;
import com.priraro.langpack.common.AbstractLangPackGenerator;
import com.priraro.langpack.common.EnumInfo;
import com.priraro.langpack.common.GeneratorOptions;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LocalTypeInfo;
import com.priraro.langpack.common.bean.ResourceNodeInfo;
import com.priraro.langpack.common.controller.ControllerClientSchema;
import com.priraro.model.api.ResourceSchemaProvider;

import freemarker.template.SimpleSequence;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@NamedAlias("android")
public class AndroidGenerator extends AbstractLangPackGenerator {

  /**
   * Suffixes appended by getTemplate to the base template names below, for example "Bean" becomes
   * the Java bean template.
   */
  public static final String JAVA_TEMPLATE_EXT = ".java.ftl";
  public static final String XML_TEMPLATE_EXT = ".xml.ftl";

  private static final String CONTROLLER_IFACE_FTL = "ControllerIface";
  private static final String CONTROLLER_FACTORY_FTL = "ControllerFactory";
  private static final String CONTROLLER_TEST_FTL = "ControllerTest";
  private static final String BEAN_ENTITY_FTL = "Bean";
  private static final String TYPE_MAPPER_FTL = "magnet_type_mapper";

  /**
   * Controller interface names for which isToGenerateController returns false, so no client code
   * is written for them; the set is static and shared by all instances.
   */
  protected static Set<String> unSupportedControllers =
      new HashSet<String>(Arrays.asList("com.priraro.rest.core.SchemaService",
          "com.priraro.tasks.api.TaskInfoService",
          "com.priraro.recsys.api.RecGraphProvider", "com.priraro.recsys.api.RecEvaluator"));

  private File beanClassesOutputDir;
  public AndroidGenerator(File templateDir, File outputDir) {
    super(templateDir, outputDir);
  }

  public AndroidGenerator(Class<?> clz, File outputDir) {
    super(clz, outputDir);
  }

  public AndroidGenerator(File outputDir) {
    super(AndroidGenerator.class, outputDir);
  }

  public AndroidGenerator() {
    super(AndroidGenerator.class, null);
  }

  /**
   * Setter injection puts the Android validator and type mapper into the fields inherited from the
   * base generator, so field mapping and enum collection use the Android variants.
   */
  @Inject
  public void setLangValidator(AndroidLangValidator langValidator) {
    this.langValidator = langValidator;
  }

  @Inject
  public void setTypeMapper(AndroidTypeMapper typeMapper) {
    this.typeMapper = typeMapper;
  }

  @Override
  protected void generateEntity(ResourceSchemaProvider schema) {
    // Node info is looked up by the schema's attribute type and supplies names, parents, imports
    // and fields for the bean.
    ResourceNodeInfo resourceNodeInfo = nodeManager.getNodeInfo(schema.getAttributeSchema().getType());
    GeneratorOptions options = getOptions();
    //generate the java beans.
    String className = resourceNodeInfo.getEntityClassName();
    // Package precedence is the resource package option, then the package of the node's qualified
    // class name, then "com.priraro.model.beans".
    String packageName = getPackageName(resourceNodeInfo.getFqClassName(), options.getResourcePackageName(), "com.priraro.model.beans");

    // Without an entity class name, the entity type doubles as the class name; otherwise only the
    // simple name is kept.
    if (null == className) {
      className = resourceNodeInfo.getEntityType();
      assert(null != className);
    } else {
      className = LangPackUtils.getSimpleClassName(className);
    }

    // Only the direct parent is passed on, unless it is Object.
    LinkedList<LocalTypeInfo> parentBeanInfos = resourceNodeInfo.getParentBeansInfo();
    List<LocalTypeInfo> parentNodes;
    // An empty parent list also yields no parent nodes.
    if (parentBeanInfos.size() > 0 && !parentBeanInfos.getFirst().getName().equals("Object")) {
      parentNodes = Collections.singletonList(parentBeanInfos.getFirst());
    } else {
      parentNodes = Collections.emptyList();
    }

    Set<String> imports = null;
    // When the resource package option is set, every bean lands in that one package, so imports
    // are limited to field and multi-valued attribute types, gathered into a fresh sorted set;
    // otherwise the node's full import set is used.
    if (PicoUtils.isStringNotEmpty(options.getResourcePackageName())) {
      imports = new TreeSet<String>();
      imports.addAll(resourceNodeInfo.getFieldImports());
      imports.addAll(resourceNodeInfo.getMultiValuedAttributeImports());
    } else {
      imports = resourceNodeInfo.getImports();
    }
    // Keys are the variable names the Bean template reads.
    Map<String, Object> data = new HashMap<String, Object>();
    data.put("description", schema.getAttributeSchema().getDescription());
    data.put("packageName", packageName);
    data.put("className", className);
    data.put("entityName", resourceNodeInfo.getEntityType());
    data.put("parentNodes", parentNodes);
    data.put("entityDesc", resourceNodeInfo.getDescription());
    data.put("imports", imports);
    data.put("fields", resourceNodeInfo.getFields());

    // The bean is written to the package directory under the resource output path, named after the
    // class.
    generateOneFile(new File(getPath(options.getResourceOutputPath(), packageName), className + ".java"), getTemplate(BEAN_ENTITY_FTL, JAVA_TEMPLATE_EXT), data,
        getLang() + " Bean " + className);
  }

  @Override
  protected boolean isToGenerateController(String controllerInterfaceName) {
    return !unSupportedControllers.contains(controllerInterfaceName);
  }

  @Override
  protected void generateController(ControllerClientSchema schema) {
    GeneratorOptions options = getOptions();

    String className = schema.getInterfaceClassFQName();
    className = LangPackUtils.getSimpleClassName(className);

    // Methods are wrapped as a FreeMarker sequence so the template can iterate them.
    SimpleSequence methods = new SimpleSequence(schema.getMethods());
    // This is the schema's own import set, and the additions below are made to it in place.
    Set<String> imports = schema.getImports();
    String resourcePackageName = getPackageName(null, options.getResourcePackageName(), "com.priraro.model.beans");
    // The wildcard bean import is added only when nodes exist and their package directory is
    // present, which getPath creates when bean files are written.
    if (null != resourcePackageName && nodeManager.getAllNodes().size() > 0) {
      File packageDir = new File(options.getResourceOutputPath(), LangPackUtils.getPathFromPackage(resourcePackageName));
      if (packageDir.exists()) {
        imports.add(resourcePackageName + ".*");
      }
    }

    Map<String, Object> data = new HashMap<String, Object>();
    data.put("className", className);
    data.put("imports", imports);
    data.put("methods", methods);

    // Interface package precedence is the controller package option, then the interface's own
    // package, then "com.priraro.controller.api".
    String packageName = getPackageName(schema.getInterfaceClassFQName(), options.getControllerIfacesPackageName(), "com.priraro.controller.api");
    data.put("packageName", packageName);

    generateOneFile(new File(getPath(options.getControllerIfacesOutputPath(), packageName), className + ".java"),
        getTemplate(CONTROLLER_IFACE_FTL, JAVA_TEMPLATE_EXT), data, getLang() + " Controller Iface " + className);

    String controllerFactoryClassName = className + "Factory";
    // The factory reuses the interface's data map and directory, with "Factory" appended to the
    // class name.
    generateOneFile(new File(getPath(options.getControllerIfacesOutputPath(), packageName), controllerFactoryClassName + ".java"),
        getTemplate(CONTROLLER_FACTORY_FTL, JAVA_TEMPLATE_EXT), data, "Controller Factory for " + className);

    if (options.isControllerTestWanted()) {
      String testPackageName = options.getControllerTestPackageName();
      String testClassName = className + "Test";
      // Overwriting packageName and imports is safe only here, after the interface and factory
      // files have already been rendered from the same map.
      data.put("packageName", testPackageName);

      // This one needs to import the controller interface and its factory
      imports.add(packageName + "." + className);
      imports.add(packageName + "." + className + "Factory");
      data.put("imports", imports);
      generateOneFile(new File(getPath(options.getControllerTestOutputPath(), testPackageName), testClassName + ".java"),
          getTemplate(CONTROLLER_TEST_FTL, JAVA_TEMPLATE_EXT), data, getLang() + " Controller test stub " + className);
    }

  }

  @Override
  protected void generateCommonTypes() {
    GeneratorOptions options = getOptions();

    // Generate enums
    Set<EnumInfo> enumInfos = typeMapper.getEnums();
    // Every enum is written under the controller implementations output path.
    File baseDir = options.getControllerImplsOutputPath();

    for( EnumInfo e : enumInfos ) {
      String packageName = LangPackUtils.getPackageName(e.getFullName());
      // An enum whose name yields no package falls back to the controller implementations package.
      if( null == packageName ) {
        packageName = options.getControllerImplsPackageName();
      }
      Map<String, Object> data = new HashMap<String, Object>();
      data.put("name", e.getName());
      data.put("packageName", packageName);
      data.put("values", new SimpleSequence( e.getValues() ) );
      // The enum template name is passed directly rather than built through getTemplate.
      generateOneFile(
          new File(getPath(baseDir, packageName), e.getName() + ".java"),
          "Enum.java.ftl",
          data,
          getLang() + " Enum " + e.getName()
      );
    }
  }

  @Override
  protected void generateMetaData() {
    // Generate the type mapping metadata
    File baseDir = getOptions().getBaseOutputDir();
    Map<String, Object> data = new HashMap<String, Object>();
    // All nodes are exposed to the mapping template as one sequence.
    data.put("entityMeta", new SimpleSequence(nodeManager.getAllNodes()));
    generateOneFile(
        new File(baseDir,TYPE_MAPPER_FTL + ".xml"),
        getTemplate(TYPE_MAPPER_FTL, XML_TEMPLATE_EXT),
        data,
        getLang() + " Magnet type mapping " );

  }

  private boolean isRestfulImpl(ControllerClientSchema schema, GeneratorOptions options) {
    return( options.isControllerImplsWanted() && !options.isControllerStubImplsWanted());
  }

  private String combine(String packageName, String className) {
    if (null != packageName && !packageName.isEmpty()) {
      return packageName + "." + className;
    }
    return className;
  }

  @Override
  protected String getLang() {
    return "Android";
  }

  /**
   * A null package name keeps baseDir itself; otherwise the package's path is appended, and any
   * missing directories are created before returning.
   */
  protected File getPath(File baseDir, String packageName) {
    File dir = baseDir;
    if (null != packageName) {
      dir = new File(dir, LangPackUtils.getPathFromPackage(packageName));
    }
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * A non-empty option always wins; for example, with an empty option and a class name whose
   * package resolves to "com.acme", "com.acme" is returned, and only when both are empty is the
   * default used.
   */
  protected String getPackageName(String className, String fromOption, String defaultValue) {
    String packageName = null;
    if (PicoUtils.isStringNotEmpty(fromOption)) {
      packageName = fromOption;
    } else {
      String fromClass = LangPackUtils.getPackageName(className);
      if (PicoUtils.isStringNotEmpty(fromClass)) {
        packageName = fromClass;
      } else {
        packageName = defaultValue;
      }
    }
    return packageName;
  }
}
