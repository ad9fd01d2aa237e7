/*
 * Entry point that switches off services the generator does not use by setting system properties
 * to "false". It then starts the global NanoServices instance with the langpackGen handler alias
 * as the first argument.
 */
package com.priraro.langpack.common;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.core.NanoServices;

public class LangPackGeneratorRunner {

  public static void main (String [] args){
    // Fewer than two arguments aborts with the long usage text before any property is set or
    // service started.
    if(args.length < 2) {
      throw new PlatformRuntimeException(LogMessagesSingleton.getResources().genLangpackLongMessage());
    } 
    // Turn off services that the generator does not need to load.
    System.getProperties().setProperty("JettyConfig-1", "false");
    System.getProperties().setProperty("JettyConfig-null", "false");
    System.getProperties().setProperty("MySqlJdbcPersister-1", "false");
    System.getProperties().setProperty("MySqlJdbcPersister-null", "false");
    System.getProperties().setProperty("LdapPersister-1", "false");
    System.getProperties().setProperty("LdapPersister-null", "false");
    System.getProperties().setProperty("SmtpConfig-1", "false");
    System.getProperties().setProperty("SmtpConfig-null", "false");

    System.getProperties().setProperty("ApnsAccount-1", "false");
    System.getProperties().setProperty("ApnsAccount-null", "false");
    System.getProperties().setProperty("GcmAccount-1", "false");
    System.getProperties().setProperty("GcmAccount-null", "false");
    System.getProperties().setProperty("AsyncManager", "false");
    System.getProperties().setProperty("com.priraro.audit.core.AuditProvider", "false");
    System.getProperties().setProperty("com.priraro.audit.core.AuditRestServletFilter", "false");
    System.getProperties().setProperty("abortIfInvalidConfig", "false");

    Object key = null;

    try {
      
      // Add the command line handler alias to the arguments list.
      String [] newArgs = new String [args.length + 1];
      // The leading dash and alias name the handler annotated with NamedAlias("langpackGen"), and
      // the user's arguments follow unchanged; for example, lang=java becomes -langpackGen
      // lang=java.
      newArgs[0] = "-langpackGen";
      System.arraycopy(args, 0, newArgs, 1, args.length);
      key = NanoServices.startGlobalInstance(null, null , newArgs);
      
    } catch (Exception e) {
      // Startup failures are only printed here, not rethrown to the caller of main.
      e.printStackTrace();
    } finally {
      // key stays null when startGlobalInstance throws, so only an instance that actually started
      // is stopped.
      if (key != null) {
        NanoServices.stopGlobalInstance(key);
      }
    }
  }
}
