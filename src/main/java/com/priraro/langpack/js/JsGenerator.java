/*
 * Builds JavaScript client metadata from resource and controller schemas by filling FreeMarker
 * templates. The mode depends on options.isLiteTarget(). Outside lite mode, generateEntities and
 * generateControllers each write one combined file, models.js or controllers.js, from all nodes or
 * the whole controller map, and the per-item overrides do nothing. In lite mode the batch methods
 * defer to the base class, and generateEntity and generateController each write one file per item
 * into the Beans and Controllers directories. Those directories are set up in init(), so init()
 * must run before the per-item methods are used.
 */
package com.priraro.langpack.js;

import com.priraro.inject.NamedAlias;
import com.priraro.langpack.common.AbstractLangPackGenerator;
import com.priraro.langpack.common.bean.ResourceNodeInfo;
import com.priraro.langpack.common.controller.ControllerClientSchema;
import com.priraro.model.api.ResourceSchemaProvider;

import freemarker.template.SimpleHash;
import freemarker.template.SimpleSequence;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@NamedAlias(JsGenerator.JS_ALIAS)
public class JsGenerator extends AbstractLangPackGenerator {
  /**
   * Template names are built as base plus this suffix, for example "models" + ".js.ftl" gives
   * "models.js.ftl".
   */
  public static final String JS_TEMPLATE_EXT = ".js.ftl";
  private static final String MODELS_FTL = "models";
  private static final String CONTROLLERS_FTL = "controllers";
  public static final String JS_ALIAS = "js";
  public static final String MODELS_JS = "models.js";
  public static final String CONTROLLERS_JS = "controllers.js";
  /**
   * Both directories stay null unless init() runs with a lite target.
   */
  private File nodeOutputDir;
  private File controllerOutputDir;

  /**
   * Fully qualified controller interface names that isToGenerateController rejects.
   */
  protected static Set<String> unSupportedControllers = new HashSet<String>(
      Arrays.asList(
          "com.priraro.rest.core.SchemaService",
          "com.priraro.tasks.api.TaskInfoService",
          "com.priraro.recsys.api.RecGraphProvider",
          "com.priraro.recsys.api.RecEvaluator",
          "com.priraro.login.api.LoginController"
          ));

  public JsGenerator(File templateDir, File outputDir) {
    super(templateDir, outputDir);
  }

  public JsGenerator(Class<?> clz, File outputDir) {
    super(clz, outputDir);
  }

  public JsGenerator(File outputDir) {
    // Passes this class in place of a template directory.
    super(JsGenerator.class, outputDir);
  }

  public JsGenerator() {
    super(JsGenerator.class, null);
  }

  protected void init() {
    // options is read only after super.init() has run.
    super.init();
    if( options.isLiteTarget() ) {
      // Missing directories are created, so later per-file writes have somewhere to go.
      nodeOutputDir = new File(getOutputDir(), "Beans");
      if( !nodeOutputDir.exists() ) {
        nodeOutputDir.mkdirs();
      }
      controllerOutputDir = new File(getOutputDir(), "Controllers");
      if( !controllerOutputDir.exists() ) {
        controllerOutputDir.mkdirs();
      }
    }
  }

  /**
   * The setter injection replaces the inherited typeMapper with the JavaScript mapper.
   */
  @Inject
  public void setTypeMapper(JsTypeMapper tm) {
    this.typeMapper = tm;
  }

  @Inject
  public void setLangValidator(JsLangValidator langValidator) {
    this.langValidator = langValidator;
  }

  @Override
  protected void generateEntities(Set<String> entityJavaTypes) {
    if( !getOptions().isLiteTarget() ) {
      // The no-argument base check decides whether models.js is written at all.
      if (isToGenerateEntity()) {
        Map<String, Object> data = new HashMap<>();
        // Every node known to nodeManager goes into one FreeMarker sequence under "entityMeta".
        data.put("entityMeta", new SimpleSequence(nodeManager.getAllNodes()));
        // The template name is passed as the literal "models.js.ftl", while the controller paths
        // resolve theirs through getTemplate.
        generateOneFile(new File(getOutputDir(), MODELS_JS), MODELS_FTL + JS_TEMPLATE_EXT, data, "JS Model Metadata");
      }
    } else {
      super.generateEntities(entityJavaTypes);
    }
  }

  @Override
  protected void generateControllers() {
    if( !getOptions().isLiteTarget() ) {
      // controllers.js is written if either interfaces or implementations are requested.
      if (getOptions().isControllerIfacesWanted() || getOptions().isControllerImplsWanted()) {
        Map<String, Object> data = new HashMap<>();
        data.put("controllerMetaMap", new SimpleHash(controllerMetaMap));
        generateOneFile(new File(getOutputDir(), CONTROLLERS_JS), getTemplate(CONTROLLERS_FTL, JS_TEMPLATE_EXT), data, "JS Controller Metadata");
      }
    } else {
      super.generateControllers();
    }
  }

  @Override
  protected boolean isToGenerateController(String controllerInterfaceName) {
    // Every controller is accepted except the five names in unSupportedControllers.
    return (!unSupportedControllers.contains(controllerInterfaceName));
  }

  @Override
  protected boolean isToGenerateEntity(String entityName) {
    return true;
  }

  @Override
  protected void generateController(ControllerClientSchema schema) {
    if( !getOptions().isLiteTarget() ) {
      // Outside lite mode the combined controllers.js already covers every controller.
      return;
    }

    String controllerIfName = schema.getInterfaceClassName();
    Map<String, Object> data = new HashMap<>();
    data.put("className", controllerIfName);
    data.put("methods", new SimpleSequence(schema.getMethods()));

    // This uses the same controllers template as batch mode, but with "className" and "methods"
    // keys, for example interface "Foo" becomes Controllers/Foo.js.
    generateOneFile(new File(controllerOutputDir, controllerIfName + ".js"), getTemplate(CONTROLLERS_FTL, JS_TEMPLATE_EXT), data, "Controller Header for " + controllerIfName);
  }

  @Override
  protected void generateEntity(ResourceSchemaProvider resourceSchema) {
    if( !getOptions().isLiteTarget() ) {
      return;
    }

    // The node info is looked up by the schema's attribute type, and its field list goes to the
    // template unwrapped.
    ResourceNodeInfo resourceNodeInfo = this.nodeManager.getNodeInfo(resourceSchema.getAttributeSchema().getType());
    Map<String, Object> data = new HashMap<>();
    data.put("entityName", resourceNodeInfo.getEntityClassName());
    data.put("entityDesc", resourceNodeInfo.getDescription());
    data.put("fields", resourceNodeInfo.getFields());
    // An entity class named "Order" becomes Beans/Order.js.
    generateOneFile(new File(nodeOutputDir, resourceNodeInfo.getEntityClassName() + ".js"), getTemplate(MODELS_FTL, JS_TEMPLATE_EXT), data, "Bean definition for " + resourceNodeInfo.getEntityClassName());
  }

  @Override
  protected String getLang() {
    return "javascript";
  }
}
