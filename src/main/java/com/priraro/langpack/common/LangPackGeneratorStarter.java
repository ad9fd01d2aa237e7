/*
 * Parses name=value arguments into one GeneratorOptions and passes it to the generator service
 * registered for each requested language, in the order the languages are given. Arguments are
 * matched by prefix, and their values are comma-separated lists.
 */
package com.priraro.langpack.common;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.core.NanoServices;
import com.priraro.langpack.tool.impl.LangPackSchemaService;

import java.io.File;

/**
 * Common command line utilities to start one of the 
  * Language pack generators.
 */
public class LangPackGeneratorStarter {

  public final static String CML_ALIAS = "langpackGen";
  public final static String ARG_LANG = "lang";
  public final static String ARG_TYPE = "type";
  public final static String ARG_OUTPUT_DIR = "outputDir";
  public final static String ARG_NAMESPACE_MAPPING = "namespaceMapping";


  public static void main(String[] args) throws Exception {
    LangPackGeneratorStarter starter = new LangPackGeneratorStarter(); 
    starter.start(args);
  }
    
  public boolean start(String[] args) throws Exception {
    boolean failure = false;
    if (args.length<1){
      throw new IllegalArgumentException("Missing argument for language type");
    } else {
    	
    	String[] languages = null;
    	String[] types = null;
    	String outputDir = null;
    	String[] namespaceMappings = null;
    	
      // Matching uses startsWith, so "language=java" is also read as lang. An argument repeated
      // later overwrites the earlier value, and unrecognised arguments are ignored.
      for (int i=0;i<args.length; i++) {
        if (args[i].startsWith(ARG_LANG)) {
          languages = getArgValues(args[i]);
          LogMessagesSingleton.get().langpackArg(ARG_LANG, array2String(languages));
        } else if (args[i].startsWith(ARG_TYPE)) {
        	types = getArgValues(args[i]);
          LogMessagesSingleton.get().langpackArg(ARG_TYPE, array2String(types));
        } else if (args[i].startsWith(ARG_OUTPUT_DIR)) {
        	outputDir = getArgValue(args[i]);
          LogMessagesSingleton.get().langpackArg(ARG_OUTPUT_DIR, outputDir);
        } else if (args[i].startsWith(ARG_NAMESPACE_MAPPING)) {
        	namespaceMappings = getArgValues(args[i]);
            LogMessagesSingleton.get().langpackArg(ARG_NAMESPACE_MAPPING, array2String(namespaceMappings));
        }        
      }
      
      // A lang argument without "=" yields null values and fails here just like a missing one.
      if (null == languages) {
        throw new IllegalArgumentException("Missing argument for language type");
      } else {    	  
          final GeneratorOptions options = GeneratorOptions.create();
          // Only "entity" and "controller" are recognised; a type argument asks for the listed ones
          // only. With no type argument, both are requested.
          if(null != types) {
        	  // Type entries are compared untrimmed, so "type=entity, controller" enables only
        	  // beans, because " controller" does not match.
        	  options.wantBeans(false).wantControllerIfaces(false);
        	  for (String type: types) {
        		  if ("entity".equals(type)) {
        			  options.wantBeans(true);
        		  } else if ("controller".equals(type)) {
        			  options.wantControllerIfaces(true);
        		  }
        	  }
          } else {
        	  options.wantBeans(true).wantControllerIfaces(true);        	  
          }
          
          // baseOutputDir creates the directory immediately, before any generator runs.
          if(null != outputDir) {
        	  options.baseOutputDir(new File(outputDir));
          }
          
          if(null != namespaceMappings) {
        	  for (String m: namespaceMappings) {
        		  // Each entry is one namespace=package pair, and GeneratorOptions drops malformed
        		  // ones without error.
        		  options.namespaceMapping(m);
        	  }
          }
      	
        final NanoServices services = NanoServices.getGlobalInstance();
        // The command line generates from the running program's schemas, not from tool containers.
        services.lookupFirst(LangPackSchemaService.class).useRealSchemaManagers();
        for (String language : languages) {
          // Empty entries from input such as "lang=java,,swift" are skipped, and names are trimmed
          // before lookup.
          if ((null == language) || (language.length() < 1)) {
            continue;
          }
          final AbstractLangPackGenerator service =
                  lookupByName(services, AbstractLangPackGenerator.class, language.trim());
          // A failure in one language is rethrown, so the languages after it are not processed.
          try {
            service.process(options);
          } catch(Exception e) {
            throw e;
          }
        }
      }
    }
    return failure;
  }
  
            
  /**
   * Returns the first service of the given type registered under the alias, or throws
   * PlatformRuntimeException naming the alias.
   */
  private <T> T lookupByName(NanoServices services, Class<T> clazz, String alias) {
    final T lookup = services.lookupFirst(clazz, null, alias);
    if (null != lookup) {
      return lookup;
    }
    throw new PlatformRuntimeException("could not find service for: "+alias);
  }
  
  private String getArgValue(String arg) {
	String result = null;
	// Only text after an "=" at index one or later counts; "outputDir=" gives an empty string,
	// while text without "=" gives null.
	int pos = arg.indexOf("=");
	if(pos > 0) {
		result = arg.substring(pos + 1);
	}
	
	return result;
  }
  
  private String[] getArgValues(String arg) {
	  return getArgValues(arg, ",");
  }
  
  private String[] getArgValues(String arg, String splitter) {
	  String[] result = null;
	  String argValue = getArgValue(arg);
	  if(null != argValue) {
		  // String.split drops trailing empty parts, so "lang=java," gives just [java].
		  result = argValue.split(splitter);
	  }		  
	  
	  return result;
  }
  
  /**
   * Builds log text only: each element is followed by " , ", so [java, swift] gives "java , swift
   * , ", and null gives an empty string.
   */
  private String array2String(String[] arr) {
	  StringBuffer result = new StringBuffer();
	  if (null == arr) {
		  return result.toString();
	  }
	  for(int i=0; i < arr.length; i++) {
		  result.append(arr[i]).append(" , ");
	  }	    
	  return result.toString();
  }
}
