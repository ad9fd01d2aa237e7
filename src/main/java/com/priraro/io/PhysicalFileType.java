package com.priraro.io;

/**
 * Which physical file stands for a {@link FileInfo}.
 */
public enum PhysicalFileType {
  /**
   * The writable file of the running system, which overrides any shipped default.
   */
  SYSTEM_OVERRIDE
}
