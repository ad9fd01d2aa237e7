/*
 * Generates Objective-C source by filling FreeMarker templates with maps of model data and writing
 * each result through generateOneFile. init creates the Source/CommonTypes, Source/Nodes,
 * Source/Controllers and Tests directories under the output directory; the generate methods then
 * write into them: a header and implementation per enum, per resource node and per controller
 * (plus a controller test spec), and the shared metadata, podspec, README and Podfile. A lite
 * target skips the CommonTypes directory, enum files, node metadata, podspec and README. Before a
 * model is passed to a template, getFwdDeclarations splits import names into enums that keep their
 * imports and other types that become forward declarations.
 */
package com.priraro.langpack.objectivec;

import com.priraro.attributes.api.Data;
import com.priraro.inject.NamedAlias;
import com.priraro.langpack.common.AbstractLangPackGenerator;
import com.priraro.langpack.common.EnumInfo;
import com.priraro.langpack.common.LocalTypeInfo;
import com.priraro.langpack.common.bean.ResourceNodeInfo;
import com.priraro.langpack.common.controller.ControllerClientSchema;
import com.priraro.model.api.ResourceSchemaProvider;

import freemarker.template.SimpleSequence;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@NamedAlias({"objectivec", "ios"})
public class ObjectiveCGenerator extends AbstractLangPackGenerator {
  public static final String PRE_FIX = "MM";
  // Template names are a base name plus one of these endings, e.g. "Enum" + HEADER_TEMPLATE_EXT
  // gives "Enum.h.ftl".
  public static final String HEADER_TEMPLATE_EXT = ".h.ftl";
  public static final String IMPL_TEMPLATE_EXT = ".m.ftl";
  public static final String NODE_META_FTL = "NodeMetaData";
  public static final String BEAN_META_FTL = "Bean";
  public static final String CONTROLLER_META_FTL = "Controller";
  public static final String CONTROLLER_SPEC_META_FTL = "ControllerSpec";
  public static final String POD_FILE_FTL = "Podfile";

  // These directories are set only in init; commonTypeOutputDir stays null for a lite target,
  // where generateCommonTypes returns before using it.
  File commonTypeOutputDir;
  File nodeOutputDir;
  File controllerOutputDir;
  File controllerTestsOutputDir;

  public ObjectiveCGenerator(File templateDir, File outputDir) {
    super(templateDir, outputDir);
  }

  public ObjectiveCGenerator(Class<?> clz, File outputDir) {
    super(clz, outputDir);
  }

  public ObjectiveCGenerator(File outputDir) {
    super(ObjectiveCGenerator.class, outputDir);
  }

  public ObjectiveCGenerator() {
    // No output directory is passed here; one must come from elsewhere before init builds paths
    // from getOutputDir().
    super(ObjectiveCGenerator.class, null);
  }

  @Inject
  public void setTypeMapper(ObjectiveCTypeMapper typeMapper) {
    this.typeMapper = typeMapper;
  }

  @Inject
  public void setLangValidator(ObjectiveCLangValidator langValidator) {
    this.langValidator = langValidator;
  }

  @Override
  protected void init() {
    super.init();
    // A lite target gets no CommonTypes directory, matching the early return in
    // generateCommonTypes.
    if (!options.isLiteTarget()) {
      commonTypeOutputDir = new File(getOutputDir(), "Source" + File.separator + "CommonTypes");
      if (!commonTypeOutputDir.exists()) {
        commonTypeOutputDir.mkdirs();
      }
    }
    nodeOutputDir = new File(getOutputDir(), "Source" + File.separator + "Nodes");
    if (!nodeOutputDir.exists()) {
      nodeOutputDir.mkdirs();
    }
    controllerOutputDir = new File(getOutputDir(), "Source" + File.separator + "Controllers");
    if (!controllerOutputDir.exists()) {
      controllerOutputDir.mkdirs();
    }
    controllerTestsOutputDir = new File(getOutputDir(), "Tests");
    if (!controllerTestsOutputDir.exists()) {
      controllerTestsOutputDir.mkdirs();
    }
  }

  @Override
  protected void generateCommonTypes() {
    if (options.isLiteTarget()) {
      return;
    }
    Set<EnumInfo> enumInfos = typeMapper.getEnums();
    Map<String, Object> data;

    for (EnumInfo e : enumInfos) {
      data = new HashMap<>();
      data.put("name", e.getName());
      data.put("values", new SimpleSequence(e.getValues()));
      // For an enum named Color this writes CommonTypes/Color.h from Enum.h.ftl and
      // CommonTypes/Color.m from Enum.m.ftl, both from the same name and values.
      generateOneFile(new File(commonTypeOutputDir, e.getName() + ".h"), "Enum" + HEADER_TEMPLATE_EXT, data, getLang() + " Enum type header ");
      generateOneFile(new File(commonTypeOutputDir, e.getName() + ".m"), "Enum" + IMPL_TEMPLATE_EXT, data, getLang()  + " Enum type impl ");
    }
  }

  @Override
  protected void generateMetaData() {
    if (isToGenerateEntity() && !options.isLiteTarget()) {
      Map<String, Object> data = new HashMap<>();
      // The header template gets an empty model; only the implementation below receives the node
      // list under entityMeta.
      generateOneFile(new File(nodeOutputDir, "MMNodeMetaData+Data.h"), NODE_META_FTL + HEADER_TEMPLATE_EXT, data, getLang()  + " Node meta data header ");
      data.clear();

      data.put("entityMeta", new SimpleSequence(nodeManager.getAllNodes()));
      generateOneFile(new File(nodeOutputDir, "MMNodeMetaData+Data.m"), NODE_META_FTL + IMPL_TEMPLATE_EXT, data, getLang()  + " Node meta data impl ");
    }
    // The podspec and README are written only when controllers are generated and the target is not
    // lite.
    if (isToGenerateController() && !options.isLiteTarget()) {
      generateOneFile(new File(getOutputDir(), "Source" + File.separator + "magnet-mobile-assets.podspec"), "mobile-assets.podspec.ftl", null, getLang() + " podspec for mobile-assets ");
      generateOneFile(new File(getOutputDir(), "README.txt"), "README.txt.ftl", null, getLang() + " README.txt for importing mobile-server and mobile-assets ");
    }
    // The Podfile is written on every call, whatever the target and whether entities or
    // controllers are generated.
    generateOneFile(new File(getOutputDir(), POD_FILE_FTL), getTemplate(POD_FILE_FTL, ".ftl"), null, getLang() + " Podfile for importing mobile-server and mobile-assets ");
  }

  @Override
  protected void generateEntity(ResourceSchemaProvider schema) {
    ResourceNodeInfo resourceNodeInfo = nodeManager.getNodeInfo(schema.getAttributeSchema().getType());
    Set<String> fieldImports = resourceNodeInfo.getFieldImports();
    // This also strips the non-enum names out of fieldImports, so the model's fieldImports holds
    // only enums and fwdDeclarations holds the rest.
    Set<String> fwdDeclarations = getFwdDeclarations(fieldImports);

    Map<String, Object> data = new HashMap<>();
    data.put("entityName", resourceNodeInfo.getEntityClassName());
    data.put("description", schema.getAttributeSchema().getDescription());
    data.put("baseType", resourceNodeInfo.getParentBeansInfo().getFirst().getSimpleTypeName());
    data.put("entityDesc", resourceNodeInfo.getDescription());
    data.put("fieldImports", fieldImports);
    data.put("fwdDeclarations", fwdDeclarations);
    data.put("fields", resourceNodeInfo.getFields());
    data.put("dataFields", resourceNodeInfo.getFieldsOfType(Data.class));
    // The header is rendered before entityType and multiValuedAttributeImports are added, so only
    // the implementation template sees those two keys.
    generateOneFile(new File(nodeOutputDir, resourceNodeInfo.getEntityClassName() + ".h"), getTemplate(BEAN_META_FTL, HEADER_TEMPLATE_EXT), data, "Entity Header for node " + resourceNodeInfo.getEntityClassName());
    data.put("entityType", resourceNodeInfo.getEntityType());
    data.put("multiValuedAttributeImports", resourceNodeInfo.getMultiValuedAttributeImports());
    generateOneFile(new File(nodeOutputDir, resourceNodeInfo.getEntityClassName() + ".m"), getTemplate(BEAN_META_FTL, IMPL_TEMPLATE_EXT), data, "Entity Impl for node " + resourceNodeInfo.getEntityClassName());
  }

  @Override
  protected void generateController(ControllerClientSchema schema) {
    String controllerIfName = schema.getInterfaceClassName();

    Set<String> imports = schema.getImports();
    Set<String> fwdDeclarations = getFwdDeclarations(imports);

    Map<String, Object> data = new HashMap<>();

    data.put("className", controllerIfName);
    data.put("imports", imports);
    data.put("fwdDeclarations", fwdDeclarations);
    data.put("methods", new SimpleSequence(schema.getMethods()));
    // The header model lacks testClassName; it is added next, so both the spec and the
    // implementation see it. For a controller Foo the files are Controllers/Foo.h, Tests/FooSpec.m
    // and Controllers/Foo.m.
    generateOneFile(new File(controllerOutputDir, controllerIfName + ".h"), getTemplate(CONTROLLER_META_FTL, HEADER_TEMPLATE_EXT), data, "Controller Header for " + controllerIfName);
    data.put("testClassName", controllerIfName + "Spec");
    generateOneFile(new File(controllerTestsOutputDir, controllerIfName + "Spec.m"), getTemplate(CONTROLLER_SPEC_META_FTL, IMPL_TEMPLATE_EXT), data, "Controller Test for " + controllerIfName);
    generateOneFile(new File(controllerOutputDir, controllerIfName + ".m"), getTemplate(CONTROLLER_META_FTL, IMPL_TEMPLATE_EXT), data, "Controller Impl for " + controllerIfName);
  }

  // Moves every name the type mapper does not know as an enum out of the given set and returns
  // them. Example: imports {"Color", "MMOrder"} with Color a known enum returns {"MMOrder"} and
  // leaves imports as {"Color"}; the passed set is changed in place.
  private Set<String> getFwdDeclarations(Set<String> imports) {
    Set<String> fwdDeclarations = new HashSet<>();
    for (String s : imports) {
      if (null == typeMapper.getEnum(s)) {
        fwdDeclarations.add(s);
      }
    }

    // Removal happens after the loop because removing while iterating the same set would throw
    // ConcurrentModificationException.
    imports.removeAll(fwdDeclarations);
    return fwdDeclarations;
  }

  @Override
  protected String getLang() {
    // Used as the prefix of the description strings passed to generateOneFile.
    return "Objective-C";
  }
}
