/*
 * Drives generation of a language pack from entity and controller schemas through FreeMarker
 * templates. `process(options)` first installs the options and runs `init`, which configures the
 * type mapper, builds a `NodeManager` and, when controllers are wanted, rebuilds the controller
 * list. It then generates the base entity and entities, then controllers, common types and
 * metadata, in that order. The `LangPackContainer` overload swaps the injected schema sources for
 * views over the container, then restores them. `generateOneFile` renders one template into one
 * file. Templates come from a directory, from the classpath of a given class, or from the
 * classpath of the concrete generator class.
 */
package com.priraro.langpack.common;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.common.PicoUtils;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.schema.spi.ControllerSchemaFactory;
import com.priraro.inject.Contract;
import com.priraro.inject.NamedAlias;
import com.priraro.langpack.common.bean.NodeManager;
import com.priraro.langpack.common.controller.ControllerClientSchema;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.SimpleSchemaManager;
import com.priraro.model.api.relations.RelationshipSchema;

import freemarker.cache.FileTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

@Contract
public abstract class AbstractLangPackGenerator {

  /**
   * Entity schemas read by `init` and `generateEntities`; replaced for the duration of a
   * container-based `process` call.
   */
  @Inject
  @NamedAlias(value = {"LangPack",""})
  private SimpleSchemaManager entities;

  @Inject
  @NamedAlias(value = {"LangPack", "client",""})
  private ControllerSchemaFactory controllerSchemas;

  /**
   * Must be set by a subclass before `process`, since `init`, `NodeManager` and controller schemas
   * use it.
   */
  protected LangValidator langValidator;
  /**
   * Must be set through `setTypeMapper` before `process`, because `init` calls it straight away.
   */
  protected AbstractTypeMapper typeMapper;
  protected NodeManager nodeManager;

  protected File templateDir;
  protected Configuration cfg;

  /**
   * Rebuilt by `getControllerMetaMap`; the list keeps every accepted controller in schema order,
   * and `generateControllers` walks it.
   */
  protected  List<ControllerClientSchema>  controllerClientSchemas = new LinkedList<>();
  /**
   * Keyed by the generated interface class name, which is used to detect two controllers mapping
   * to one file.
   */
  protected Map<String, ControllerClientSchema> controllerMetaMap = new HashMap<>();
  /**
   * Controllers whose interface class name is listed here are never generated.
   */
  private static Set<String> unSupportedControllers = new HashSet<>(Arrays.asList(
     "com.priraro.rest.core.SchemaService",
      "com.priraro.tasks.api.TaskInfoService",
      "com.priraro.recsys.api.RecGraphProvider",
      "com.priraro.recsys.api.RecEvaluator",
      "com.priraro.login.api.LoginController"
  ));

  /**
   * Defaults used until `process` installs the options passed to it.
   */
  protected GeneratorOptions options = GeneratorOptions.create();

  /**
   * The directory loader replaces the classpath loader set by the delegated constructor. If
   * creating it throws an `IOException`, the trace is printed and the classpath loader stays in
   * place.
   */
  protected AbstractLangPackGenerator(File templateDir, File outputDir) {
    this(outputDir);
    this.templateDir = templateDir;
    if(null!=templateDir) {
      FileTemplateLoader ftl = null;
      try {
        ftl = new FileTemplateLoader(templateDir);
        cfg.setTemplateLoader(ftl);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  protected AbstractLangPackGenerator(Class<?> clz, File outputDir) {
    this(outputDir);
    // Templates are then loaded through `clz` instead of the concrete generator class.
    cfg.setClassForTemplateLoading(clz, "");
  }

  public void setTypeMapper(AbstractTypeMapper mapper) {
    typeMapper = mapper;
  }

  public AbstractTypeMapper getTypeMapper(){
    return  typeMapper;
  }

  /**
   * Only a non-null directory changes the default output directory in the options.
   */
  public AbstractLangPackGenerator(File outputDir) {
    if (null != outputDir){
      this.options.baseOutputDir(outputDir);
    }
    cfg = new Configuration();
    // `getClass()` is the concrete subclass, so by default templates are found next to it.
    cfg.setClassForTemplateLoading(getClass(), "");
    // Auto-flush makes `Template.process` flush its writer. `generateOneFile` never flushes or
    // closes the `OutputStreamWriter` itself, so without this its buffered text could be lost.
    cfg.setAutoFlush(true);
  }

  protected boolean isToGenerateEntity(String type) {
    return nodeManager.isToGenerateEntity(type);
  }

  protected boolean isToGenerateController(String controllerInterfaceName){
    return !unSupportedControllers.contains(controllerInterfaceName);
  }

  public GeneratorOptions getOptions() {
    return options;
  }

  public void process() {
    process(options);
  }

  /**
   * Synchronized with the other `process` method, since both swap or read the shared schema
   * fields. The substitute views report no relationships, and they reject lookups of a single
   * controller by name.
   */
  public synchronized void process(final LangPackContainer entry,
                                   GeneratorOptions options) {

    SimpleSchemaManager preservedSchema = entities;

    entities = new SimpleSchemaManager() {
      @Override
      public Set<String> getSupportedTypes() {
        return entry.getAllAttributeSchemasByName().keySet();
      }

      @Override
      public AttributeSchema getAttributeSchema(final String type) {
        return entry.getAttributeSchema(type);
      }

      @Override
      public ResourceSchemaProvider getResourceSchemaProvider(final String type) {
        return new ResourceSchemaProvider() {
          @Override
          public RelationshipSchema getRelationshipSchema() {
            return null;
          }

          @Override
          public AttributeSchema getAttributeSchema() {
            return entry.getAttributeSchema(type);
          }
        };
      }
    };


    ControllerSchemaFactory preservedControllerSchema = controllerSchemas;

    controllerSchemas = new ControllerSchemaFactory() {
      @Override
      public ControllerSchema getControllerSchema(String controllerIfaceName) {
        throw new UnsupportedOperationException();
      }

      @Override
      public Set<ControllerSchema> getAllControllerSchemas() {
        return entry.getAllControllerSchemas();
      }
    };

    // The `finally` restores the injected sources even when generation throws.
    try {
      process(options);
    } finally {
      entities = preservedSchema;
      controllerSchemas = preservedControllerSchema;
    }
  }

  public synchronized void process(GeneratorOptions options){
    // A null argument gets fresh defaults. The result replaces the field, so `init`, `getTemplate`
    // and the option getters all see this run's options.
    this.options = (null == options) ? GeneratorOptions.create() : options;
    init();
    if(this.options.isBeansWanted()) {
      generateEntities(getEntities().getSupportedTypes());
    }
    // Controllers are generated if either interfaces or implementations are wanted. Common types
    // and metadata are generated on every run.
    if(this.options.isControllerIfacesWanted() || this.options.isControllerImplsWanted()) {
      generateControllers();
    }
    generateCommonTypes();
    generateMetaData();
  }

  protected void generateEntities(Set<String> entityTypes) {
    generateBaseEntity();
    for (String type : entityTypes) {
      if (isToGenerateEntity(type)) {
        generateEntity(getEntities().getResourceSchemaProvider(type));
      }
    }
  }

  protected void generateControllers() {
    for (ControllerClientSchema ccs : controllerClientSchemas) {
      LogMessagesSingleton.get().logGenerating("Controller", ccs.getInterfaceClassName(), "");
      generateController(ccs);
    }
  }

  protected void init(){
    options.prepare();
    typeMapper.setNamespaceMapping(options.getNamespaceMapping());
    typeMapper.setGeneratorOptions(options);
    // A new `NodeManager` is built on each run so it reads the current, possibly swapped,
    // `entities`.
    nodeManager = new NodeManager(entities, typeMapper, langValidator);
    if (options.isControllerIfacesWanted() || options.isControllerImplsWanted()) {
      // Fills `controllerClientSchemas`, which `generateControllers` iterates; skipping this would
      // leave last run's list or an empty one.
      getControllerMetaMap();
    }
  }

  protected abstract void generateEntity(ResourceSchemaProvider type);

  protected abstract void generateController(ControllerClientSchema ccs);

  protected abstract String getLang();

  protected void generateCommonTypes(){

  }

  protected void generateMetaData(){

  }

  protected void generateBaseEntity() {}

  protected SimpleSchemaManager getEntities() {
    return entities;
  }

  protected void generateOneFile(File targetFile, String template, Map<String, Object> data, String description) {
    try {
      // A missing template or a render failure is logged and rethrown as
      // `PlatformRuntimeException`.
      generateOneFile(targetFile, cfg.getTemplate(template), data, description);
    }catch(Exception e){
      LogMessagesSingleton.get().logError(e);
      throw new PlatformRuntimeException(e);
    }
  }

  protected void generateOneFile(File targetFile, Template tpl, Map<String, Object> data, String description) {
    // A null template, as `getTemplate` returns when none is found, silently produces no file.
    if (null == tpl) {
      return;
    }
    OutputStream os = null;

    try {
      LogMessagesSingleton.get().logGenerating(description, null, targetFile.getPath());
      // Overwrites any existing file at the target path. The writer uses the platform default
      // charset.
      os = new FileOutputStream(targetFile);
      tpl.process(data, new OutputStreamWriter(os));
      os.flush();
    } catch (Exception e) {
      LogMessagesSingleton.get().logError(e);
      throw new PlatformRuntimeException(e);
    } finally {
      closeStream(os);
    }
  }

  /**
   * Errors on close are ignored, so a failed close never masks the result of rendering.
   */
  protected void closeStream(OutputStream controllerOutputImplStream) {
    if (null != controllerOutputImplStream) {
      try {
        controllerOutputImplStream.close();
      } catch (IOException e) {
      }
    }
  }

  protected String getDefaultTargetSdk(){
    return  "";
  }

  /**
   * Builds the name `templateType[-sdk]ext`, with the SDK from the options taking priority over
   * the subclass default. For example, type `entity`, SDK `android` and ext `.ftl` give
   * `entity-android.ftl`, and with no SDK the name is `entity.ftl`. A missing template is logged
   * and null is returned.
   */
  protected Template getTemplate(String templateType, String ext) {
    Template result = null;

    String targetSdk = null;
    if (PicoUtils.isStringNotEmpty(options.getTargetSdk())) {
      targetSdk = options.getTargetSdk();
    } else {
      targetSdk = getDefaultTargetSdk();
    }

    String templateName = templateType;

    if (PicoUtils.isStringNotEmpty(targetSdk)) {
      templateName = templateName + "-" + targetSdk;
    }
    templateName = templateName + ext;

    try {
      result = cfg.getTemplate(templateName);
    } catch (IOException e) {
      LogMessagesSingleton.get().templateNotFound(getLang(), targetSdk);
    }
    return result;
  }

  /**
   * Clears and rebuilds both the controller map and the list. When the validator supports
   * namespace mapping, a second controller mapping to the same interface name throws. When it does
   * not, both go into the list, but the map keeps only the later one.
   */
  private Map<String, ControllerClientSchema> getControllerMetaMap() {

    controllerMetaMap.clear();
    controllerClientSchemas.clear();
    Set<ControllerSchema> controllers = controllerSchemas.getAllControllerSchemas();
    ControllerClientSchema ccs = null;
    for (ControllerSchema cs : controllers) {
      if(isToGenerateController(cs.getInterfaceClassName())){
        ccs = new ControllerClientSchema(controllerSchemas, cs, typeMapper, langValidator);
        if(langValidator.supportNamespaceMapping() && controllerMetaMap.containsKey(ccs.getInterfaceClassName())){
          if(langValidator.supportNamespaceMapping()) {
            throw new PlatformRuntimeException("There are two controllers mapping to the same file name "
                + ccs.getInterfaceClassName()
                + ". Please use name space mapping or rename the controller class : \n"
                + cs.getInterfaceClassName() + "\n"
                + controllerMetaMap.get(ccs.getInterfaceClassName()).getInterfaceClassName());
          }
        }else{
          controllerClientSchemas.add(ccs);
          controllerMetaMap.put(ccs.getInterfaceClassName(), ccs);
        }
      }
    }
    return  controllerMetaMap;
  }

  public ControllerClientSchema getControllerMeta(String name){
    // Rebuilds the whole map, and so also resets `controllerClientSchemas`, on every call.
    return getControllerMetaMap().get(name);
  }

  public File getOutputDir() {
    return options.getBaseOutputDir();
  }

  public void setOutputDir(File outputDir){
    // Creates the directory tree when it is missing before recording it.
    if(!outputDir.exists()){
      outputDir.mkdirs();
    }
    this.options.baseOutputDir(outputDir);
  }

  public boolean isToGenerateController() {
    return options.isControllerIfacesWanted() || options.isControllerImplsWanted();
  }

  public void setToGenerateController(boolean toGenerateController) {
    // One flag sets both controller interfaces and controller implementations.
    this.options.wantControllerIfaces(toGenerateController)
            .wantControllerImpls(toGenerateController);
  }

  public boolean isToGenerateEntity() {
    return options.isBeansWanted();
  }

  public void setToGenerateEntity(boolean toGenerateEntity) {
    this.options.wantBeans(toGenerateEntity);
  }
}
