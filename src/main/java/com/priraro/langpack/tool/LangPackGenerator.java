/*
 * Collects entity schemas into an injected schema service and runs a language-specific generator
 * found by target name. Configuration calls write to one shared GeneratorOptions and return this
 * instance so they can be chained, and add merges containers into the schema service. generate
 * hands the options to the generator, then resets the schema service unless told not to. After
 * setReadOnly, any further generate call is refused.
 */
package com.priraro.langpack.tool;

import com.priraro.common.api.ReadOnlyTarget;
import com.priraro.core.api.Services;
import com.priraro.langpack.common.AbstractLangPackGenerator;
import com.priraro.langpack.common.GeneratorOptions;
import com.priraro.langpack.common.LangPackContainer;
import com.priraro.langpack.tool.impl.LangPackSchemaService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.inject.Inject;

/**
 * wrapper around LangPackSchemaService which allows the user to
 * populate entity schemas and then project them to native bindings.
 */
public class LangPackGenerator
  implements ReadOnlyTarget {

  @Inject
  private LangPackSchemaService schemaFeed;

  @Inject
  private Services services;

  /**
   * Each generator owns its options: every want*, prefix, targetSdk and output-directory setter
   * writes here, and generate passes this object to the selected generator.
   */
  private GeneratorOptions options = GeneratorOptions.create();

  private PrintWriter writer;
  private boolean verbose;

  LangPackGenerator() {
    // Resource relationships are off unless a caller turns them on. The package-private
    // constructor means instances come through injection, as LangPackTool.createGenerator does.
    options.wantResourceRelationships(false);
  }

  public LangPackGenerator diagWriter(final PrintWriter writer, final boolean verbose) {
    LangPackGenerator.this.writer = writer;
    LangPackGenerator.this.verbose = verbose;
    return LangPackGenerator.this;
  }

  /**
   * Makes LangPackSchemaService answer type and schema queries by delegating to the real entity
   * schema manager instead of its own merged entities.
   */
  public void useRealSchemaManagers() {
    schemaFeed.useRealSchemaManagers();
  }

  public void useLangPackToolSchemaManagers() {
    schemaFeed.useLangPackToolSchemaManagers();
  }

  public LangPackGenerator add(final LangPackContainer container) {
    schemaFeed.mergeFrom(container);
    return LangPackGenerator.this;
  }

  public void generate(final String languageTarget)
    throws IOException {
      // Defaults to resetting the schema service after generation.
      generate(languageTarget, true);
  }

  public void generate(final String languageTarget, boolean toReset)
    throws IOException {

    // generate never sets read-only itself, so this only trips after an explicit setReadOnly call.
    if (options.isReadOnly()) {
      throw new IllegalStateException("already generated");
    }

    // The target name is the lookup qualifier, so each language needs a registered
    // AbstractLangPackGenerator under that name.
    final AbstractLangPackGenerator generator = (AbstractLangPackGenerator) services.lookupFirst(AbstractLangPackGenerator.class, null, languageTarget);

    // A null target and a target with no registered generator both end here with
    // IllegalArgumentException, before any output is produced.
    if (null == generator || null == languageTarget) {
      throw new IllegalArgumentException("unknown language type target: " + languageTarget);
    }
    generator.process(options);
    // With toReset false the merged containers stay in the schema service, so a second generate
    // call for another target can reuse them.
    if(toReset){
      schemaFeed.reset();
    }
  }

  public LangPackGenerator baseOutputDirectory(final String val) {
    // A relative path resolves against the process working directory, as java.io.File does.
    options.baseOutputDir(new File(val));
    return LangPackGenerator.this;
  }

  public LangPackGenerator wantResourceNodes(final boolean val) {
    options.wantBeans(val);
    return LangPackGenerator.this;
  }

  public LangPackGenerator wantResourceNodes(final String relativeDir, final String packageName) {
    options.wantBeans(new File(relativeDir), packageName);
    return LangPackGenerator.this;
  }

  public LangPackGenerator wantControllerIfaces(final String relativeDir, final String packageName) {
    options.wantControllerIfaces(new File(relativeDir), packageName);
    return LangPackGenerator.this;
  }

  public LangPackGenerator wantControllerIfaces(final boolean wantIt) {
    options.wantControllerIfaces(wantIt);
    return LangPackGenerator.this;
  }

  public LangPackGenerator wantControllerImpls(final String relativeDir, final String packageName) {
    options.wantControllerImpls(new File(relativeDir), packageName);
    return LangPackGenerator.this;
  }

  public LangPackGenerator wantControllerImpls(final boolean wantIt) {
    options.wantControllerImpls(wantIt);
    return LangPackGenerator.this;
  }

  public LangPackGenerator wantControllerTests(final boolean wantIt) {
    options.wantControllerTest(wantIt);
    return LangPackGenerator.this;
  }

  public LangPackGenerator wantControllerStubImpls(final boolean wantIt){
    options.wantControllerStubImpls(wantIt);
    return LangPackGenerator.this;
  }

  public LangPackGenerator targetSdk(final String val) {
    options.targetSdk(val);
    return LangPackGenerator.this;
  }

  public LangPackGenerator prefix(final String val) {
    options.prefix(val);
    return LangPackGenerator.this;
  }

  @Override
  public boolean isReadOnly() {
    return options.isReadOnly();
  }

  @Override
  public void setReadOnly() {
    options.setReadOnly();
  }
}
