/*
 * Singleton entry point taken from the global "tool" services. createGenerator asks the injector
 * for a new LangPackGenerator with its schema service and services fields filled in.
 */
package com.priraro.langpack.tool;

import com.priraro.core.NanoServices;
import com.priraro.core.api.Injector;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LangPackTool {

  @Inject
  private Injector injector;

  public LangPackTool() {
  }

  @SuppressWarnings("unchecked")
  public static LangPackTool getInstance() {
    return NanoServices.getGlobalInstance("tool").lookupFirst(LangPackTool.class);
  }

  public LangPackGenerator createGenerator() {
    return injector.inject(null, null, LangPackGenerator.class);
  }
}
