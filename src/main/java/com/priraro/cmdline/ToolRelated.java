package com.priraro.cmdline;

/**
 * Marks a command-line handler that runs the environment in "tool" mode.
 */
public interface ToolRelated {
}
