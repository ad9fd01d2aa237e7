package com.priraro.cmdline.common;

import com.priraro.cmdline.CommandLike;

/**
 * Abstract base class for a shell command line/handler
 */
public abstract class AbstractCommandLike implements CommandLike {
  /**
   * Return null to indicate no summarized information.
   */
  @Override
  public String getShortUsage() {
    // Subclasses override this to supply a one-line summary. Null means none is offered.
    return null;
  }

  /**
   * Return null to indicate no detailed usage.
   */
  @Override
  public String getLongUsage() {
    // Subclasses override this to supply detailed help. Null means none is offered.
    return null;
  }
}
