package com.priraro.context.api;

import com.priraro.inject.Contract;

/**
 * Gives the current context and runs code in another one.
 */
@Contract
public interface ContextService {

  Context getCurrentContext();

  ContextBuilder createBuilder();

  /**
   * Runs the code with the given context as the current one.
   */
  void runInContext(Context context, Runnable code);
}
