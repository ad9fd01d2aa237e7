package com.priraro.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file or directory of the {@link FileSystem}.
 */
public class FileInfo {
  private final File file;

  public FileInfo(File file) {
    this.file = file;
  }

  public boolean exists() {
    return file.exists();
  }

  public InputStream openStream() throws IOException {
    return new FileInputStream(file);
  }

  /**
   * @return the file of the given kind; there is one physical file per name.
   */
  public File getPhysicalFile(PhysicalFileType type) {
    return file;
  }

  public String getName() {
    return file.getName();
  }

  /**
   * @return the file of that name in this directory.
   */
  public FileInfo getFile(String name) {
    return new FileInfo(new File(file, name));
  }

  @Override
  public String toString() {
    return file.getPath();
  }
}
