package com.priraro.io;

import java.io.File;

import javax.inject.Singleton;

/**
 * The folders the program reads its files from.
 */
@Singleton
public class FileSystem {
  /**
   * The system property that points the configuration directory at another folder.
   */
  public static final String CONFIG_DIR_PROPERTY = "priraro.config.dir";

  /**
   * @return the configuration directory: the folder named by {@link #CONFIG_DIR_PROPERTY}, else
   *         "config" in the working directory. It is read on every call.
   */
  public FileInfo getConfigDirectory() {
    return new FileInfo(new File(System.getProperty(CONFIG_DIR_PROPERTY, "config")));
  }
}
