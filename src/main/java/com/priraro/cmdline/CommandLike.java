package com.priraro.cmdline;

import com.priraro.inject.Contract;

/**
 * Something invoked from the command line, with its usage texts.
 */
@Contract
public interface CommandLike {
  String getShortUsage();

  String getLongUsage();
}
