/*
 * Runs the language pack generator when invoked as the command line handler under the langpackGen
 * alias; its usage texts come from the shared message resources.
 */
package com.priraro.langpack.common;

import com.priraro.cmdline.common.AbstractCommandLineHandler;
import com.priraro.inject.NamedAlias;

import java.io.PrintWriter;

import javax.inject.Singleton;

/**
 * Common command line utilities to start one of the 
  * Language pack generators.
 */
@Singleton
@NamedAlias("langpackGen")
public class LangPackGeneratorCommandLineHandler extends AbstractCommandLineHandler {


  public final static String CML_ALIAS = "langpackGen";
  public final static String ARG_LANG = "lang";
  public final static String ARG_TYPE = "type";
  public final static String ARG_OUTPUT_DIR = "outputDir";
  public final static String ARG_NAMESPACE_MAPPING = "namespaceMapping";

	@Override
	public String getShortUsage() {
		return LogMessagesSingleton.getResources().genLangpackMessage();
	}

	@Override
	public String getLongUsage() {
		return LogMessagesSingleton.getResources().genLangpackLongMessage();
	}

	/**
	 * Hands every argument from argPos onward to a fresh LangPackGeneratorStarter; any failure is
	 * printed to errWriter rather than thrown, and the method returns false in every case.
	 */
	@Override
	public boolean postStarted(PrintWriter writer, PrintWriter errWriter, String[] args, int argPos) {
		String[] generatorArgs = new String[args.length - argPos];
		System.arraycopy(args,  argPos, generatorArgs, 0, generatorArgs.length);
		LangPackGeneratorStarter starter = new LangPackGeneratorStarter();
		try {
			starter.start(generatorArgs);
		} catch (Exception e) {
			errWriter.print(e);
		}
		return false;
	}

}
